/*
 * Boxing helpers for doubles; getValue tests for null before unboxing, so absence raises
 * NullValueException instead of NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a double value that may be absent (held as Double).
 */
public abstract class NullableDouble
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static double getValue(Double value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Double withValue(double value)
    {
        return value;
    }
}
