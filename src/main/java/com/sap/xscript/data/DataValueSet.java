package com.sap.xscript.data;

/**
 * Set of DataValue items held in an untyped set. Membership is decided by that set.
 */
public class DataValueSet extends SetBase
{
    // constructor and operations ----------------------------------------------

    /** Creates an empty set with default capacity. */
    public DataValueSet()
    {
        this(16);
    }

    /** Creates an empty set with specified capacity. */
    public DataValueSet(int capacity)
    {
        super(capacity);
    }

    /** Adds a value to the set. */
    public DataValueSet add(DataValue value)
    {
        getUntypedSet().add(value);
        return this;
    }

    /** Deletes a value. */
    public boolean delete(DataValue value)
    {
        return getUntypedSet().delete(value);
    }

    /**
     * Every call returns the same shared instance, created with capacity Integer.MIN_VALUE.
     */
    public static DataValueSet getEmpty()
    {
        return empty_;
    }

    /** Checks if the value is in the set. */
    public boolean has(DataValue value)
    {
        return getUntypedSet().has(value);
    }

    /** Returns a list of the entries which are present in the set. */
    public DataValueList values()
    {
        // Sized to size(). The resulting list has the default list type and no paging data.
        DataValueList result = new DataValueList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }

    // private static fields ---------------------------------------------------

    private static DataValueSet empty_ = new DataValueSet(Integer.MIN_VALUE);
}
