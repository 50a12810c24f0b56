/*
 * Lists SimpleTypeMap_Entry objects on the inherited untyped list, storing entries as given and
 * casting each back after NullableObject.getValue on read; SimpleTypeMap.entries fills it in the
 * order the map reports its pairs.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class SimpleTypeMap_EntryList extends ListBase {
    protected SimpleTypeMap_EntryList() {
        super();
    }

    public SimpleTypeMap_EntryList(int capacity) {
        super(capacity);
    }

    public SimpleTypeMap_EntryList add(SimpleTypeMap_Entry item) {
        getUntypedList().add(item);
        return this;
    }

    public SimpleTypeMap_Entry get(int index) {
        return (SimpleTypeMap_Entry)NullableObject.getValue(getUntypedList().get(index));
    }

    public void set(int index, SimpleTypeMap_Entry item) {
        getUntypedList().set(index, item);
    }
}
