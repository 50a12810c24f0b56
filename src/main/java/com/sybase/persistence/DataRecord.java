/*
 * Holds one vault entry as an immutable key, value and type. Only code in this package can create
 * one, through the package-private constructor.
 */
package com.sybase.persistence;

/**
 * One entry read from a vault: its name, its value and its type (1 configuration, 2 string, 3 binary data,
 * 0 untyped).
 */
public class DataRecord
{
    private final String key;

    private final byte[] value;

    private final int type;

    DataRecord(String key, byte[] value, int type)
    {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey()
    {
        return key;
    }

    public byte[] getValue()
    {
        // Returns the same array the record was built with, so changes to it show in the record.
        return value;
    }

    public int getType()
    {
        return type;
    }
}
