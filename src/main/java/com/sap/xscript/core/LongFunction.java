/*
 * Decimal text of a long, as Long.toString gives it.
 */
package com.sap.xscript.core;

public abstract class LongFunction
{
    public static String toString(long value)
    {
        return Long.toString(value);
    }
}
