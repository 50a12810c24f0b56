package com.sap.xscript.core;

public abstract class ByteFunction
    {
    /**
     * Returns a string representing the specified value.  This
     * function assumes the ordinary decimal radix (base 10).
     *
     * @category Conversion
     *
     * @see #toString(byte value, int radix)
     */
    public static String toString(byte value)
        {
        return toString(value,10);
        }

    /**
     * Returns a string representing the specified value using the
     * specified radix/base.
     *
     * @category Conversion
     *
     * @see #toString(byte value)
     */
    public static String toString(byte value, int radix)
        {
        return IntFunction.toString(value,radix);
        }

    /**
     * Returns the value as an "unsigned" int, where the value of the
     * byte is between 0 and 255.
     */
    public static int toUnsigned(byte value)
        {
        // Masking undoes sign extension: -128 gives 128 and -1 gives 255. Non-negative bytes are
        // unchanged.
        return (value & 0xff);
        }
    }
