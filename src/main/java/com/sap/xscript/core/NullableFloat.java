/*
 * Boxing helpers for floats; getValue tests for null before unboxing, so absence raises
 * NullValueException instead of NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a float value that may be absent (held as Float).
 */
public abstract class NullableFloat
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static float getValue(Float value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Float withValue(float value)
    {
        return value;
    }
}
