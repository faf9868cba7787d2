package com.sydalio.android.util;

/**
 * The tokens a JsonStreamReader is told to expect.
 */
public enum JsonToken {
    /**
     * expect treats every value other than BEGIN_OBJECT as END_OBJECT.
     */
    BEGIN_OBJECT, END_OBJECT
}
