/*
 * Null check and pass-through for BigDecimal: withValue returns its argument unchanged, as
 * BigDecimal is already a reference, and getValue rejects null with NullValueException rather than
 * letting it reach arithmetic.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a java.math.BigDecimal value that may be absent (held as java.math.BigDecimal).
 */
public abstract class NullableDecimal
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static java.math.BigDecimal getValue(java.math.BigDecimal value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static java.math.BigDecimal withValue(java.math.BigDecimal value)
    {
        return value;
    }
}
