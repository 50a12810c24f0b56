/*
 * Boxing helpers for ints; getValue tests for null before unboxing, so absence raises
 * NullValueException instead of NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for an int value that may be absent (held as Integer).
 */
public abstract class NullableInt
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static int getValue(Integer value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Integer withValue(int value)
    {
        return value;
    }
}
