/*
 * Checks MessagePH's two header schemes: sign and verify for backend answers, and generate for
 * requests.
 */
package io.pelradex.sdk.encryption.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessagePHTest {

    @Test
    public void answerVerifiesWithItsOwnHeaderAndNotWithAChangedBody() {
        String body = "{\"name\":\"requestConfig\",\"data\":{\"config\":{\"spil\":{}}}}";

        String header = MessagePH.sign(body);

        assertTrue(MessagePH.verify(body, header));
        assertFalse(MessagePH.verify(body.replace("requestConfig", "requestGameData"), header));
        // An empty body must still sign and verify.
        assertTrue(MessagePH.verify("", MessagePH.sign("")));
    }

    @Test
    public void requestHeaderDependsOnBodyPackageAndUser() {
        String json = "{\"name\":\"levelComplete\",\"data\":{\"uid\":\"u-1\"}}";

        String header = MessagePH.generate(json, "com.example.game", "u-1");

        // Generate must be deterministic: the same body, package and user give the same
        // 64-character header, and changing any one of them, even by a trailing space, changes the
        // header.
        assertEquals(header, MessagePH.generate(json, "com.example.game", "u-1"));
        assertEquals(64, header.length());
        assertNotEquals(header, MessagePH.generate(json + " ", "com.example.game", "u-1"));
        assertNotEquals(header, MessagePH.generate(json, "com.example.other", "u-1"));
        assertNotEquals(header, MessagePH.generate(json, "com.example.game", "u-2"));
    }
}
