/*
 * Maps string keys to EnumType values over the untyped map of MapBase, wrapping each key with
 * StringValue.of on every call. entries turns the map into key-value entry objects, while keys and
 * values copy into new lists sized from size().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class EnumTypeMap extends MapBase
{
    // -------------------- fields --------------------
    
    private static EnumTypeMap empty_ = new EnumTypeMap(Integer.MIN_VALUE);
    
    // -------------------- life cycle --------------------
    
    public EnumTypeMap()
    {
        this(16);
    }
    
    public EnumTypeMap(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
public boolean delete(String key) {
    return getUntypedMap().delete(StringValue.of(key));
}

public EnumTypeMap_EntryList entries() {
    // The untyped entries list alternates key and value, so it is read in steps of two; 6 items
    // give 3 entries, matching the capacity n / 2.
    UntypedList pairs = getUntypedMap().entries();
    final int n = pairs.length();
    EnumTypeMap_EntryList list = new EnumTypeMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
        final Object key = pairs.get(i);
        final Object value = pairs.get(i + 1);
		// Each entry gets the key as a plain String through StringValue.getString and the value
		// unwrapped by NullableObject.getValue.
		EnumTypeMap_Entry entry = _new1((com.sap.xscript.data.EnumType) NullableObject.getValue(value), StringValue.getString(key));
        list.add(entry);
    }
    return list;
}

public com.sap.xscript.data.EnumType get(String key) {
    Object value = getUntypedMap().get(StringValue.of(key));
    if (value != null) value = (com.sap.xscript.data.EnumType) value; else value = null;
    return (com.sap.xscript.data.EnumType) value;
}

public static com.sap.xscript.data.EnumTypeMap getEmpty() {
    return empty_;
}

public boolean has(String key) {
    return getUntypedMap().has(StringValue.of(key));
}

public com.sap.xscript.data.StringList keys() {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
}

public com.sap.xscript.data.EnumTypeMap set(String key, com.sap.xscript.data.EnumType value) {
    // Returns this so calls can be chained; the key is wrapped the same way as in get, has and
    // delete.
    getUntypedMap().set(StringValue.of(key), value);
    return this;
}

public com.sap.xscript.data.EnumTypeList values() {
    EnumTypeList result = new EnumTypeList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
}

private static EnumTypeMap_Entry _new1(com.sap.xscript.data.EnumType value, String key)
{
    com.sap.xscript.data.EnumTypeMap_Entry x = new com.sap.xscript.data.EnumTypeMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
}
}
