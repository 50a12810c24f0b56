/*
 * List of EnumValueMap_Entry items that EnumValueMap.entries fills, stored untyped in ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class EnumValueMap_EntryList extends ListBase
{
    // -------------------- life cycle --------------------
    
    protected EnumValueMap_EntryList()
    {
    }
    
    public EnumValueMap_EntryList(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
public EnumValueMap_EntryList add(EnumValueMap_Entry item) {
    getUntypedList().add(item);
    // Returns this so adds can be chained.
    return this;
}

public EnumValueMap_Entry get(int index) {
    // The stored object is unwrapped by NullableObject.getValue before the cast to the entry type.
    return (EnumValueMap_Entry) NullableObject.getValue(getUntypedList().get(index));
}

public void set(int index, EnumValueMap_Entry item) {
     getUntypedList().set(index, item);
}
}
