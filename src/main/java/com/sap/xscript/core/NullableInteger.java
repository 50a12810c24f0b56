/*
 * Null check and pass-through for BigInteger: withValue returns its argument unchanged, as
 * BigInteger is already a reference, and getValue rejects null with NullValueException rather than
 * letting it reach arithmetic.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a java.math.BigInteger value that may be absent (held as java.math.BigInteger).
 */
public abstract class NullableInteger
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static java.math.BigInteger getValue(java.math.BigInteger value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static java.math.BigInteger withValue(java.math.BigInteger value)
    {
        return value;
    }
}
