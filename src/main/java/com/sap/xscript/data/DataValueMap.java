package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

/**
 * Map from string keys to DataValue values. Every key is wrapped with StringValue.of before it
 * reaches the untyped map.
 */
public class DataValueMap extends MapBase
{
    // constructor and operations ----------------------------------------------

    /** Creates an empty map with default capacity. */
    public DataValueMap()
    {
        this(16);
    }

    /** Creates an empty map with specified capacity. */
    public DataValueMap(int capacity)
    {
        super(capacity);
    }

    /** Deletes a value. */
    public boolean delete(String key)
    {
        return getUntypedMap().delete(StringValue.of(key));
    }

    /** Returns a list of entries of key-value pairs. */
    public DataValueMap_EntryList entries()
    {
        // The untyped entries list alternates key and value, so there are n / 2 entries. For
        // example, 4 pairs give 8 items and a list capacity of 4.
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        DataValueMap_EntryList list = new DataValueMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2)
        {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            // Values are cast directly without unwrapping through NullableObject.
            DataValueMap_Entry entry = newEntry((DataValue) value, StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    /** Returns a value. */
    public DataValue get(String key)
    {
        // A null value from the map is returned as null. A non-DataValue value fails the cast.
        Object value = getUntypedMap().get(StringValue.of(key));
        if (value != null)
        {
            value = (DataValue) value;
        }
        else
        {
            value = null;
        }
        return (DataValue) value;
    }

    /**
     * Every call returns the same shared instance, created with capacity Integer.MIN_VALUE.
     */
    public static DataValueMap getEmpty()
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
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    /** Sets a value. */
    public DataValueMap set(String key, DataValue value)
    {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    /** Returns list of values which are present in the map. */
    public DataValueList values()
    {
        // The list gets the default type and is sized to size().
        DataValueList result = new DataValueList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    // private methods ---------------------------------------------------------

    private static DataValueMap_Entry newEntry(DataValue value, String key)
    {
        // Each call builds a new entry, so changing an entry later does not alter the map.
        DataValueMap_Entry x = new DataValueMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    // private static fields ---------------------------------------------------

    private static DataValueMap empty_ = new DataValueMap(Integer.MIN_VALUE);
}
