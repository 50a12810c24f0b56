/*
 * Int-to-text in decimal or another radix; negative values keep their minus sign, e.g. "-ff".
 */
package com.sap.xscript.core;

public abstract class IntFunction
{
    public static String toString(int value)
    {
        return Integer.toString(value);
    }

    /**
     * Text of the value in the given radix, e.g. toString(255, 16) gives "ff".
     */
    public static String toString(int value, int radix)
    {
        return Integer.toString(value, radix);
    }
}
