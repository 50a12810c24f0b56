/*
 * Turns a short into its decimal text through Short.toString.
 */
package com.sap.xscript.core;

public abstract class ShortFunction
{
    public static String toString(short value)
    {
        return Short.toString(value);
    }
}
