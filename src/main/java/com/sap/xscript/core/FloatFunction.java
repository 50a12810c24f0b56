/*
 * Float-to-text in the DoubleFunction number form.
 */
package com.sap.xscript.core;

public abstract class FloatFunction
{
    /**
     * Shortest text that reads back as the same float, in the form of DoubleFunction.toString.
     */
    public static String toString(float value)
    {
        if (Float.isNaN(value) || Float.isInfinite(value))
        {
            return DoubleFunction.toString(value);
        }
        // Float.toString avoids widening noise: 0.1f as a double reads 0.10000000149011612.
        return DoubleFunction.numberText(Float.toString(value));
    }
}
