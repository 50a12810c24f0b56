/*
 * Holds the smallest and largest signed byte values, -128 and 127.
 */
package com.sap.xscript.core;

public abstract class ByteConstant
    {
    // byte:MAX_VALUE
    public static final byte MAX_VALUE = ((byte)(0x7f));

    // byte:MIN_VALUE
    public static final byte MIN_VALUE = ((byte)(0x80));
    }
