/*
 * List of EnumTypeMap_Entry items that EnumTypeMap.entries fills, stored untyped in ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class EnumTypeMap_EntryList extends ListBase
{
    // -------------------- life cycle --------------------
    
    protected EnumTypeMap_EntryList()
    {
    }
    
    public EnumTypeMap_EntryList(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
public EnumTypeMap_EntryList add(EnumTypeMap_Entry item) {
    getUntypedList().add(item);
    // Returns this so adds can be chained.
    return this;
}

public EnumTypeMap_Entry get(int index) {
    // The stored object is unwrapped by NullableObject.getValue before the cast to the entry type.
    return (EnumTypeMap_Entry) NullableObject.getValue(getUntypedList().get(index));
}

public void set(int index, EnumTypeMap_Entry item) {
     getUntypedList().set(index, item);
}
}
