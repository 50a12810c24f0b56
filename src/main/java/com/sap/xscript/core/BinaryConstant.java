package com.sap.xscript.core;

/**
 * A single shared zero-length array; getRange returns it for empty ranges.
 */
public abstract class BinaryConstant
    {
    /**
     * The empty binary value.
     */
    public static final byte[] empty = new byte[0];
    }
