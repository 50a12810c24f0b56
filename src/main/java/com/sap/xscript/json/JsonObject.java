/*
 * A string-keyed JSON object built on MapBase; every lookup, test, delete and store wraps the key
 * with StringValue.of first. The typed getters pass the stored value through the matching
 * JsonValue.getNullable method. The getNullable forms return whatever that yields, while getArray,
 * getObject and getString throw a JsonException naming the field when it yields null. String
 * setters wrap the Java string through JsonValue before storing; object and array setters store
 * the value as given. toString serializes through a fresh buffered JsonOutputStream, which writes
 * keys in sorted order.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.ObjectList;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringValue;

public class JsonObject extends MapBase {

    public JsonObject() {
        this(16);
    }
    public JsonObject(int capacity) {
        super(capacity);
    }

    public boolean delete(String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }

    /**
     * The untyped map returns a flat list that alternates key and value, so entries are built from
     * pairs into a list presized to half that length; 6 items give 3 entries.
     */
    public JsonObject_EntryList entries() {
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        JsonObject_EntryList list = new JsonObject_EntryList(n / 2);
        for (int i = 0; i < n; i += 2) {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            JsonObject_Entry entry = createEntry(value, StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    public Object get(String key) {
        Object value = getUntypedMap().get(StringValue.of(key));
        if (value == null) {
            value = null;
        }
        return value;
    }

    /**
     * A missing field and one whose value JsonValue.getNullableArray maps to null both produce the
     * "found null" error.
     */
    public JsonArray getArray(String name) {
        JsonArray ja = JsonValue.getNullableArray(get(name));
        if (ja == null) {
            throw JsonException.withMessage(CharBuffer.append3("expected \"", name, "\" array, found null"));
        }
        return ja;
    }

    public static JsonObject getEmpty() {
        return empty_;
    }

    /**
     * The shared instance returned by getEmpty; every caller gets this same object.
     */
    private static JsonObject empty_ = new JsonObject(Integer.MIN_VALUE);

    public JsonArray getNullableArray(String name) {
        return JsonValue.getNullableArray(get(name));
    }

    public JsonObject getNullableObject(String name) {
        return JsonValue.getNullableObject(get(name));
    }

    public String getNullableString(String name) {
        return JsonValue.getNullableString(get(name));
    }

    public JsonObject getObject(String name) {
        JsonObject jo = JsonValue.getNullableObject(get(name));
        if (jo == null) {
            throw JsonException.withMessage(CharBuffer.append3("expected \"", name, "\" object, found null"));
        }
        return jo;
    }

    /**
     * Throws when the field is absent or JsonValue.getNullableString returns null for it; the
     * message has the form: expected "id" string, found null.
     */
    public String getString(String name) {
        String js = JsonValue.getNullableString(get(name));
        if (js == null) {
            throw JsonException.withMessage(CharBuffer.append3("expected \"", name, "\" string, found null"));
        }
        return js;
    }

    public boolean has(String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    /**
     * The list is presized to the map's size and filled by copyKeysTo; the order is whatever the
     * map yields, not sorted.
     */
    public StringList keys() {
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public JsonObject set(String key, Object value) {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    public void setArray(String name, JsonArray value) {
        set(name, value);
    }

    public void setNullableArray(String name, JsonArray value) {
        set(name, value);
    }

    public void setNullableObject(String name, JsonObject value) {
        set(name, value);
    }

    public void setNullableString(String name, String value) {
        set(name, JsonValue.fromNullableString(value));
    }

    public void setObject(String name, JsonObject value) {
        set(name, value);
    }

    public void setString(String name, String value) {
        set(name, JsonValue.fromString(value));
    }

    @Override
    public String toString() {
        JsonOutputStream output = JsonOutputStream.withBuffer();
        output.writeValue(this);
        return output.toString();
    }

    public ObjectList values() {
        ObjectList result = new ObjectList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static JsonObject_Entry createEntry(Object value, String key) {
        JsonObject_Entry x = new JsonObject_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
}
