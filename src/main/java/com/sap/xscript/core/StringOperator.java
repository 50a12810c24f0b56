/*
 * Null-aware string equality; notEqual is the exact negation of equal, so both agree on nulls.
 */
package com.sap.xscript.core;

public abstract class StringOperator
{
    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean equal(String left, String right)
    {
        return (left == null) ? (right == null) : left.equals(right);
    }

    public static boolean notEqual(String left, String right)
    {
        return !equal(left, right);
    }
}
