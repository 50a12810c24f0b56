/*
 * Boxing helpers for longs; getValue tests for null before unboxing, so absence raises
 * NullValueException instead of NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a long value that may be absent (held as Long).
 */
public abstract class NullableLong
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static long getValue(Long value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Long withValue(long value)
    {
        return value;
    }
}
