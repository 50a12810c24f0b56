/*
 * Maps string keys to string values by wrapping both in StringValue for the untyped map inherited
 * from MapBase and unwrapping with StringValue.getString on the way out. keys and values copy into
 * new StringLists sized from size(), and entries rebuilds the map's flat key/value list as
 * StringMap_Entry objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class StringMap extends MapBase {
    public StringMap() {
        this(16);
    }

    public StringMap(int capacity) {
        super(capacity);
    }

    public boolean delete(final String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }

    public StringMap_EntryList entries() {
        // The untyped entries list alternates key and value, so [k1, v1, k2, v2] yields two
        // entries; hence the n / 2 capacity and the step of two.
        final UntypedList pairs = getUntypedMap().entries();
        final int n = pairs.length();
        final StringMap_EntryList list = new StringMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2) {
            final Object key = pairs.get(i);
            final Object value = pairs.get(i + 1);
            final StringMap_Entry entry = StringMap.createEntry(StringValue.getString(value), StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    public String get(final String key) {
        final Object value = getUntypedMap().get(StringValue.of(key));
        // A missing key gives null, which is returned as is; only a found value is unwrapped.
        return value != null ? StringValue.getString(value) : null;
    }

    public static StringMap getEmpty() {
        return StringMap.empty_;
    }

    public boolean has(final String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys() {
        final StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    public StringMap set(final String key, final String value) {
        getUntypedMap().set(StringValue.of(key), StringValue.of(value));
        return this;
    }

    public StringList values() {
        final StringList result = new StringList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static StringMap_Entry createEntry(final String value, final String key) {
        final StringMap_Entry entry = new StringMap_Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }

    private static StringMap empty_ = new StringMap(Integer.MIN_VALUE);
}
