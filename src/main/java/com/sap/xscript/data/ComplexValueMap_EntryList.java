/*
 * Typed list of map entries over the untyped list from ListBase; items are stored as given and
 * unwrapped through NullableObject.getValue on read before the cast.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class ComplexValueMap_EntryList extends ListBase {
    
    protected ComplexValueMap_EntryList() {
    }
    
    public ComplexValueMap_EntryList(int capacity) {
        super(capacity);
    }
    
    public ComplexValueMap_EntryList add(ComplexValueMap_Entry item) {
        getUntypedList().add(item);
        return this;
    }
    
    public ComplexValueMap_Entry get(int index) {
        return (ComplexValueMap_Entry) NullableObject.getValue(getUntypedList().get(index));
    }
    
    public void set(int index, ComplexValueMap_Entry item) {
        getUntypedList().set(index, item);
    }
}
