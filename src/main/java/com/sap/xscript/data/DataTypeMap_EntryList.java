package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

/**
 * List of DataTypeMap_Entry items built by DataTypeMap.entries().
 */
public class DataTypeMap_EntryList extends ListBase 
{
    // constructor and operations ----------------------------------------------

    /** Creates an new list. */
    protected DataTypeMap_EntryList()
    {
    }

    /** Creates an new list. */
    public DataTypeMap_EntryList(int capacity)
    {
        super(capacity);
    }

    /** Adds a value. */
    public DataTypeMap_EntryList add(DataTypeMap_Entry item)
    {
        getUntypedList().add(item);
        return this;        
    }

    /** Returns the value at specified index. */
    public DataTypeMap_Entry get(int index)
    {
        // Unwraps through NullableObject. An item that is not an entry fails the cast.
        return (DataTypeMap_Entry) NullableObject.getValue(getUntypedList().get(index));
    }

    /** Sets a value. */
    public void set(int index, DataTypeMap_Entry item)
    {
        getUntypedList().set(index, item);
    }
}
