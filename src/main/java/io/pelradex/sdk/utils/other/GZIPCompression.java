/*
 * Converts between strings and gzip data. compress returns raw gzipped UTF-8 bytes. decompress
 * takes Base64 text and gunzips it only when the decoded bytes start with the gzip header;
 * otherwise it returns them as a plain string.
 */
package io.pelradex.sdk.utils.other;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPCompression {

    /**
     * Returns null for null or empty input. Otherwise the UTF-8 bytes, gzipped.
     */
    public static byte[] compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("UTF-8"));
        // Closing the gzip stream writes its trailer, so the buffer is read only after close.
        gzip.close();
        return out.toByteArray();
    }


    public static String decompress(String str) throws IOException {

        // Input must be Base64 without line wrapping; decoding to nothing yields the empty string.
        byte[] decodedData = Base64.decode(str, Base64.NO_WRAP);
        String outStr = "";
        if (decodedData == null || decodedData.length == 0) {
            outStr = "";
        } else {
            if (isCompressed(decodedData)) {
                try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(decodedData));
                     BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"))) {
                    String outputString = "";
                    String line;
                    // readLine drops line terminators, so the lines are joined with no separator:
                    // gzipped text a, newline, b comes back as ab.
                    while ((line = bf.readLine()) != null) {
                        outputString += line;
                    }
                    outStr = outputString;
                }

            } else {
                // Bytes without the gzip header are decoded with the platform default charset.
                outStr = new String(decodedData);
            }
        }
        return outStr;
    }


    /**
     * Arrays shorter than two bytes are never treated as compressed.
     */
    public static boolean isCompressed(final byte[] compressed) {
        // GZIP magic header
        return compressed.length >= 2 && (compressed[0] == (byte) (0x1f)) && (compressed[1] == (byte) (0x8b));
    }
}
