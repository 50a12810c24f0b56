/*
 * Boxing helpers for bytes; getValue checks for null first, so absence raises NullValueException
 * rather than an unboxing NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a byte value that may be absent (held as Byte).
 */
public abstract class NullableByte
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static byte getValue(Byte value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Byte withValue(byte value)
    {
        return value;
    }
}
