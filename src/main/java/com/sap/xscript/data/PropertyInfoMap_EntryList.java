/*
 * Typed list of PropertyInfoMap_Entry objects over the untyped list held by ListBase;
 * PropertyInfoMap.entries fills it, and get casts the stored object back through
 * NullableObject.getValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class PropertyInfoMap_EntryList extends ListBase {

    /**
     * Unlike the public constructor, this one passes no capacity to ListBase.
     */
    protected PropertyInfoMap_EntryList() {
        super();
    }

    public PropertyInfoMap_EntryList(int capacity) {
        super(capacity);
    }

    public PropertyInfoMap_EntryList add(PropertyInfoMap_Entry item) {
        getUntypedList().add(item);
        return this;
    }

    public PropertyInfoMap_Entry get(int index) {
        return ((PropertyInfoMap_Entry) (NullableObject.getValue(getUntypedList()
                .get(index))));
    }

    public void set(int index, PropertyInfoMap_Entry item) {
        getUntypedList().set(index, item);
    }
}
