/*
 * Unwraps a byte array that must be present, turning null into NullValueException before any use.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a byte array that may be absent.
 */
public abstract class NullableBinary
{
    public static byte[] getValue(byte[] value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }
}
