/*
 * JavaScript-style rounding of doubles, where halves round toward positive infinity.
 */
package com.sap.xscript.core;

public abstract class DoubleMath
{
    /**
     * Rounds half up, like JavaScript Math.round: 2.5 gives 3 and -2.5 gives -2.
     */
    public static double round(double value)
    {
        return Math.floor(value + 0.5);
    }
}
