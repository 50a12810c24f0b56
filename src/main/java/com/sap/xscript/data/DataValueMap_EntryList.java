package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

/**
 * List of DataValueMap_Entry items built by DataValueMap.entries().
 */
public class DataValueMap_EntryList extends ListBase 
{
    // constructor and operations ----------------------------------------------

    /** Creates an new list. */
    protected DataValueMap_EntryList()
    {
    }

    /** Creates an new list. */
    public DataValueMap_EntryList(int capacity)
    {
        super(capacity);
    }

    /** Adds a value. */
    public DataValueMap_EntryList add(DataValueMap_Entry item)
    {
        getUntypedList().add(item);
        return this;        
    }

    /** Returns the value at specified index. */
    public DataValueMap_Entry get(int index)
    {
        // Unwraps through NullableObject. An item that is not an entry fails the cast.
        return (DataValueMap_Entry) NullableObject.getValue(getUntypedList().get(index));
    }

    /** Sets a value. */
    public void set(int index, DataValueMap_Entry item)
    {
        getUntypedList().set(index, item);
    }
}
