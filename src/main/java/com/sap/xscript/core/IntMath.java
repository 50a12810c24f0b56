/*
 * Thin wrappers over java.lang.Math for int absolute value, maximum and minimum, with Math's
 * overflow behaviour unchanged.
 */
package com.sap.xscript.core;

public abstract class IntMath
{
    /**
     * Like Math.abs, Integer.MIN_VALUE stays negative.
     */
    public static int abs(int value)
    {
        return Math.abs(value);
    }

    public static int max(int left, int right)
    {
        return Math.max(left, right);
    }

    public static int min(int left, int right)
    {
        return Math.min(left, right);
    }
}
