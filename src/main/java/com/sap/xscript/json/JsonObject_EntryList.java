/*
 * A typed list of JsonObject_Entry over ListBase's untyped storage. add returns this for chaining.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.ListBase;

public class JsonObject_EntryList extends ListBase {

    protected JsonObject_EntryList() {
    }
    public JsonObject_EntryList(int capacity) {
        super(capacity);
    }

    public JsonObject_EntryList add(JsonObject_Entry item) {
        getUntypedList().add(item);
        return this;
    }

    /**
     * Unwraps the stored element with NullableObject.getValue before casting it to the entry type.
     */
    public JsonObject_Entry get(int index) {
        return (JsonObject_Entry) NullableObject.getValue(getUntypedList().get(index));
    }

    public void set(int index, JsonObject_Entry item) {
        getUntypedList().set(index, item);
    }
}
