/*
 * Checks that GZIPCompression.compress produces data that isCompressed recognises and that the
 * JDK's GZIPInputStream inflates back to the same UTF-8 JSON text, and that an empty string
 * compresses to null.
 */
package io.pelradex.sdk.utils.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class GZIPCompressionTest {

    @Test
    public void compressedEventBodyInflatesBackAsTheServerReadsIt() throws Exception {
        // The ü is two bytes in UTF-8, so the round trip covers a multi-byte character as well as
        // ASCII.
        String body = "{\"name\":\"levelComplete\",\"data\":{\"score\":\"1200\",\"city\":\"Zürich\"}}";

        byte[] gzip = GZIPCompression.compress(body);

        assertTrue(GZIPCompression.isCompressed(gzip));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            in.transferTo(out);
        }
        assertEquals(body, new String(out.toByteArray(), StandardCharsets.UTF_8));
        assertNull(GZIPCompression.compress(""));
    }
}
