/*
 * Holds EntityValueMap_Entry items in a list built on ListBase, storing them in its untyped list
 * and casting them back on read.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class EntityValueMap_EntryList extends ListBase
{
    // -------------------- life cycle --------------------
    
    protected EntityValueMap_EntryList()
    {
    }
    
    public EntityValueMap_EntryList(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
public EntityValueMap_EntryList add(EntityValueMap_Entry item) {
    getUntypedList().add(item);
    // Returns this so adds can be chained.
    return this;
}

public EntityValueMap_Entry get(int index) {
    // The stored object is unwrapped by NullableObject.getValue before the cast to the entry type.
    return (EntityValueMap_Entry) NullableObject.getValue(getUntypedList().get(index));
}

public void set(int index, EntityValueMap_Entry item) {
     getUntypedList().set(index, item);
}
}
