/*
 * Decimal text of a BigInteger, with a minus sign when negative.
 */
package com.sap.xscript.core;

public abstract class IntegerFunction
{
    public static String toString(java.math.BigInteger value)
    {
        return value.toString();
    }
}
