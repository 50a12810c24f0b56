/*
 * Maps member names to EnumValue over the untyped map of MapBase, wrapping each key with
 * StringValue.of; EnumType.getMember looks names up here first. entries turns the map into
 * key-value entry objects, and keys and values copy into new lists sized from size().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class EnumValueMap extends MapBase
{
    // -------------------- fields --------------------
    
    private static EnumValueMap empty_ = new EnumValueMap(Integer.MIN_VALUE);
    
    // -------------------- life cycle --------------------
    
    public EnumValueMap()
    {
        this(16);
    }
    
    public EnumValueMap(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
public boolean delete(String key) {
    return getUntypedMap().delete(StringValue.of(key));
}

public EnumValueMap_EntryList entries() {
    // Entries come back as one flat list of alternating key and value; 4 items give 2 entries,
    // matching the capacity n / 2.
    UntypedList pairs = getUntypedMap().entries();
    final int n = pairs.length();
    EnumValueMap_EntryList list = new EnumValueMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
        final Object key = pairs.get(i);
        final Object value = pairs.get(i + 1);
		// The key becomes a plain String through StringValue.getString and the value is unwrapped
		// with NullableObject.getValue.
		EnumValueMap_Entry entry = _new1((com.sap.xscript.data.EnumValue) NullableObject.getValue(value), StringValue.getString(key));
        list.add(entry);
    }
    return list;
}

public com.sap.xscript.data.EnumValue get(String key) {
    Object value = getUntypedMap().get(StringValue.of(key));
    if (value != null) value = (com.sap.xscript.data.EnumValue) value; else value = null;
    return (com.sap.xscript.data.EnumValue) value;
}

public static com.sap.xscript.data.EnumValueMap getEmpty() {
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

public com.sap.xscript.data.EnumValueMap set(String key, com.sap.xscript.data.EnumValue value) {
    // Returns this for chaining, with the key wrapped as in get, has and delete.
    getUntypedMap().set(StringValue.of(key), value);
    return this;
}

public com.sap.xscript.data.EnumValueList values() {
    EnumValueList result = new EnumValueList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
}

private static EnumValueMap_Entry _new1(com.sap.xscript.data.EnumValue value, String key)
{
    com.sap.xscript.data.EnumValueMap_Entry x = new com.sap.xscript.data.EnumValueMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
}
}
