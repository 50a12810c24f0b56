/*
 * Maps string keys to SimpleType values on top of the untyped map from MapBase; each key is
 * wrapped in a StringValue before any lookup, insert or delete, so callers deal only in plain
 * strings. keys and values copy into new lists sized from size(), and entries turns the map's flat
 * key/value list into SimpleTypeMap_Entry objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class SimpleTypeMap extends MapBase {
    public SimpleTypeMap() {
        this(16);
    }

    public SimpleTypeMap(int capacity) {
        super(capacity);
    }

    public boolean delete(final String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }

    public SimpleTypeMap_EntryList entries() {
        // The untyped map reports keys and values alternating in one list, so pairs [k1, v1, k2,
        // v2] has length 4 and yields two entries; that is why the entry list is sized n / 2 and
        // the loop steps by two.
        final UntypedList pairs = getUntypedMap().entries();
        final int n = pairs.length();
        final SimpleTypeMap_EntryList list = new SimpleTypeMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2) {
            final Object key = pairs.get(i);
            final Object value = pairs.get(i + 1);
            final SimpleTypeMap_Entry entry = SimpleTypeMap.createEntry((SimpleType)NullableObject.getValue(value), StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    public SimpleType get(final String key) {
        final Object value = getUntypedMap().get(StringValue.of(key));
        // A missing key gives null from the untyped map, which is passed straight through as null.
        return value != null ? (SimpleType)value : null;
    }

    public static SimpleTypeMap getEmpty() {
        return SimpleTypeMap.empty_;
    }

    public boolean has(final String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys() {
        final StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    public SimpleTypeMap set(final String key, final SimpleType value) {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    public SimpleTypeList values() {
        final SimpleTypeList result = new SimpleTypeList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static SimpleTypeMap_Entry createEntry(final SimpleType value, final String key) {
        final SimpleTypeMap_Entry entry = new SimpleTypeMap_Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }

    private static SimpleTypeMap empty_ = new SimpleTypeMap(Integer.MIN_VALUE);
}
