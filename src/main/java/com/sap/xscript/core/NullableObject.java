/*
 * Generic null checks: getValue passes a present reference through, while hasValue and toString
 * tolerate null.
 */
package com.sap.xscript.core;

/**
 * Static helpers for object references that may be null.
 */
public abstract class NullableObject
{
    /**
     * Returns the value unchanged; null is rejected with NullValueException.
     */
    public static <T> T getValue(T value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    /**
     * True only when the value is present and equals the expected one.
     */
    public static boolean hasValue(Object value, Object expected)
    {
        // The identity test skips equals for the same reference; a null expected gives false,
        // since equals with null is false by its contract.
        return value != null && (value == expected || value.equals(expected));
    }

    public static String toString(Object value)
    {
        return (value == null) ? "null" : value.toString();
    }
}
