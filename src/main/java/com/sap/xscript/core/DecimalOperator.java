/*
 * Comparisons of BigDecimal values by numeric value alone, through compareTo.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DecimalOperator
{
    /**
     * Numeric equality, so 1.0 equals 1.00 (BigDecimal.equals would compare the scale too).
     */
    public static boolean equal(BigDecimal left, BigDecimal right)
    {
        return left.compareTo(right) == 0;
    }

    public static boolean lessThan(BigDecimal left, BigDecimal right)
    {
        // Scale plays no part, so 1.0 is not less than 1.00.
        return left.compareTo(right) < 0;
    }
}
