/*
 * Null-aware string comparison and unwrapping, where null and the empty string stay distinct.
 */
package com.sap.xscript.core;

/**
 * Static helpers for strings that may be null.
 */
public abstract class NullableString
{
    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean equal(String left, String right)
    {
        return (left == null) ? (right == null) : left.equals(right);
    }

    public static String getValue(String value)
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
    public static boolean hasValue(String value, String expected)
    {
        // Unlike equal, two nulls do not match here: a null value gives false, and a null expected
        // fails equals.
        return value != null && value.equals(expected);
    }

    public static boolean notEqual(String left, String right)
    {
        return !equal(left, right);
    }
}
