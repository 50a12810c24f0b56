/*
 * Decimal text without exponent: a value of 1E+3 gives "1000".
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DecimalFunction
{
    /**
     * Plain decimal text, never with an exponent.
     */
    public static String toString(BigDecimal value)
    {
        return value.toPlainString();
    }
}
