/*
 * Boxing helpers for chars; getValue tests for null before unboxing, so a missing char raises
 * NullValueException, not NullPointerException.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a char value that may be absent (held as Character).
 */
public abstract class NullableChar
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static char getValue(Character value)
    {
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Character withValue(char value)
    {
        return value;
    }
}
