package io.pelradex.sdk.encryption.message;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "Ph" header that vouches for a body sent to or from the backend, in lower-case hex.
 * A request carries the HMAC-SHA256 of its JSON body, keyed with the package name and the user id
 * that the event itself names; an answer carries the SHA-256 digest of its body.
 */
public class MessagePH {

    /**
     * A fixed charset keeps the hex the same as the backend's, whatever the device's default
     * encoding.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @param jsonPayload The exact JSON string that is sent
     * @param packageName The application package name (also part of the URL)
     * @param uid         The Pelradex user id (also in the payload as "uid")
     * @return The Ph header for the request
     */
    public static String generate(String jsonPayload, String packageName, String uid) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is packageName + ":" + uid, for example "com.example.game:42". Changing
            // either part changes every header.
            mac.init(new SecretKeySpec((packageName + ":" + uid).getBytes(UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(jsonPayload.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param body The body of an answer
     * @return The Ph header the backend sends with that answer
     */
    public static String sign(String body) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return True when the header is the one that belongs to the body
     */
    public static boolean verify(String responseBody, String phHeader) {
        // MessageDigest.isEqual compares the whole value instead of stopping at the first
        // difference. The match is case-sensitive, so an upper-case hex header fails.
        return MessageDigest.isEqual(sign(responseBody).getBytes(UTF_8), phHeader.getBytes(UTF_8));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // "& 0xff" stops negative bytes from sign-extending. For example, (byte)-1 gives "ff",
            // and each byte always gives two digits.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
