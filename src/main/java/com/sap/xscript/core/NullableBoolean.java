/*
 * Boxes and unboxes booleans with an explicit absent state: getValue turns null into
 * NullValueException, and hasValue compares without failing on null.
 */
package com.sap.xscript.core;

/**
 * Static helpers for a boolean value that may be absent (held as Boolean).
 */
public abstract class NullableBoolean
{
    /**
     * Returns the value; an absent value is rejected with NullValueException.
     */
    public static boolean getValue(Boolean value)
    {
        // Checked before unboxing, which would otherwise throw NullPointerException on null.
        if (value == null)
        {
            throw new NullValueException();
        }
        return value;
    }

    public static Boolean withValue(boolean value)
    {
        return value;
    }

    /**
     * True only when the value is present and equals the expected one.
     */
    public static boolean hasValue(Boolean value, boolean expected)
    {
        return value != null && value.booleanValue() == expected;
    }
}
