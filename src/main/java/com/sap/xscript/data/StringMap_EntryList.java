/*
 * Lists StringMap_Entry objects on the inherited untyped list, adding entries as given and casting
 * each back after NullableObject.getValue on read; StringMap.entries fills it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class StringMap_EntryList extends ListBase {
    protected StringMap_EntryList() {
        super();
    }

    public StringMap_EntryList(int capacity) {
        super(capacity);
    }

    public StringMap_EntryList add(StringMap_Entry item) {
        getUntypedList().add(item);
        return this;
    }

    public StringMap_Entry get(int index) {
        return (StringMap_Entry)NullableObject.getValue(getUntypedList().get(index));
    }

    public void set(int index, StringMap_Entry item) {
        getUntypedList().set(index, item);
    }
}
