package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

/**
 * Map from string keys to DataType values. Every key is wrapped with StringValue.of before it
 * reaches the untyped map.
 */
public class DataTypeMap extends MapBase
{
    // constructor and operations ----------------------------------------------

    /** Creates an empty map with default capacity. */
    public DataTypeMap()
    {
        this(16);
    }

    /** Creates an empty map with specified capacity. */
    public DataTypeMap(int capacity)
    {
        super(capacity);
    }

    /** Deletes a value. */
    public boolean delete(String key)
    {
        return getUntypedMap().delete(StringValue.of(key));
    }

    /** Returns a list of entries of key-value pairs. */
    public DataTypeMap_EntryList entries()
    {
        // The untyped entries list alternates key and value, so there are n / 2 entries. For
        // example, 3 pairs give 6 items and a list capacity of 3.
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        DataTypeMap_EntryList list = new DataTypeMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2)
        {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            // Values are unwrapped through NullableObject. Keys are converted back to plain
            // strings.
            DataTypeMap_Entry entry = newEntry((DataType) NullableObject.getValue(value), StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    /** Returns a value. */
    public DataType get(String key)
    {
        // A null value from the map is returned as null. A non-DataType value fails the cast.
        Object value = getUntypedMap().get(StringValue.of(key));
        if (value != null)
        {
            value = (DataType) value;
        }
        else
        {
            value = null;
        }
        return (DataType) value;
    }

    /**
     * Every call returns the same shared instance, created with capacity Integer.MIN_VALUE.
     */
    public static DataTypeMap getEmpty()
    {
        return empty_;
    }

    /** Checks if the map contains a value. */
    public boolean has(String key)
    {
        return getUntypedMap().has(StringValue.of(key));
    }

    /** Returns a list of the keys which are present in the map. */
    public StringList keys()
    {
        // Sized to size() so the copy fits without growing.
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    /** Sets a value. */
    public DataTypeMap set(String key, DataType value)
    {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    /** Returns list of values which are present in the map. */
    public DataTypeList values()
    {
        DataTypeList result = new DataTypeList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    // private methods ---------------------------------------------------------

    private static DataTypeMap_Entry newEntry(DataType value, String key)
    {
        // Each call builds a new entry, so changing an entry later does not alter the map.
        DataTypeMap_Entry x = new DataTypeMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    // private static fields ---------------------------------------------------

    private static DataTypeMap empty_ = new DataTypeMap(Integer.MIN_VALUE);
}
