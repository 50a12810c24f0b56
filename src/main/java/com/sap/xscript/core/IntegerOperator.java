/*
 * Equality and ordering of BigInteger values; equals suffices because BigInteger has no scale.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class IntegerOperator
{
    public static boolean equal(BigInteger left, BigInteger right)
    {
        return left.equals(right);
    }

    public static boolean lessThan(BigInteger left, BigInteger right)
    {
        return left.compareTo(right) < 0;
    }
}
