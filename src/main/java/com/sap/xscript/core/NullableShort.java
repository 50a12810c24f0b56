/*
 * Boxing helpers for shorts; getValue tests for null before unboxing, so absence raises
 * NullValueException instead of NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a short value that may be absent (held as Short).
 */
public abstract class NullableShort
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static short getValue(Short value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Short withValue(short value)
    {
        return value;
    }
}
