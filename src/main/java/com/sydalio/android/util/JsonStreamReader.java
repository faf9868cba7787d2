/*
 * Wraps android.util.JsonReader so that callers deal with a single exception type: most reads turn
 * the framework's runtime errors into an IOException, the same kind a failed stream raises.
 * Callers open and close objects through expect, then read names and values in stream order.
 */
package com.sydalio.android.util;

import android.util.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads a JSON stream token by token through the framework's JsonReader. A token other than the
 * one asked for, or a number that is not one, comes as an IOException like a broken stream.
 */
public final class JsonStreamReader implements Closeable {

    private final JsonReader reader;

    public JsonStreamReader(Reader in) {
        this.reader = new JsonReader(in);
    }

    public void expect(JsonToken token) throws IOException {
        try {
            // Any token except BEGIN_OBJECT closes the current object, so END_OBJECT and every
            // other value take the second branch.
            if (token == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
            } else {
                reader.endObject();
            }
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /**
     * hasNext and skipValue, unlike the reads, let the framework's runtime exceptions through
     * unwrapped.
     */
    public boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    public String nextName() throws IOException {
        try {
            return reader.nextName();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /**
     * JsonReader also accepts a quoted number here, so "7" reads as 7, while 7.5 fails with a
     * NumberFormatException that becomes an IOException.
     */
    public int nextInt() throws IOException {
        try {
            return reader.nextInt();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public String nextString() throws IOException {
        try {
            return reader.nextString();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public boolean nextBoolean() throws IOException {
        try {
            return reader.nextBoolean();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public void skipValue() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
