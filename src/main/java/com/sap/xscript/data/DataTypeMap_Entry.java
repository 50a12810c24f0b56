package com.sap.xscript.data;

/**
 * Mutable key/value pair returned by DataTypeMap.entries(). Setting its fields does not write back
 * to the map.
 */
public class DataTypeMap_Entry
{
    /** The entry key. */
    public String getKey()
    {
        return key_;
    }

    /** The entry value. */
    public DataType getValue()
    {
        return value_;
    }

    /** The entry key. */
    public void setKey(String value)
    {
        key_ = value;
    }

    /** The entry value. */
    public void setValue(DataType value)
    {
        value_ = value;
    }

    // protected fields --------------------------------------------------------

    protected String key_;
    protected DataType value_;
}
