/*
 * String-keyed map of PropertyInfo values built on the untyped map held by MapBase. Each key is
 * wrapped with StringValue.of on the way in, and values are cast back to PropertyInfo on the way
 * out. entries, keys and values copy the map's contents into new typed lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class PropertyInfoMap extends MapBase {

    public PropertyInfoMap() {
        this(16);
    }

    public PropertyInfoMap(int capacity) {
        super(capacity);
    }

    public boolean delete(String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }

    /**
     * The untyped map reports entries as one flat list of alternating keys and values, so the loop
     * steps by 2: six items give three entries, and the list's capacity is 6 / 2 = 3.
     */
    public PropertyInfoMap_EntryList entries() {
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        PropertyInfoMap_EntryList list = new PropertyInfoMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2) {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            PropertyInfoMap_Entry entry = _new1(
                    ((PropertyInfo) (NullableObject.getValue(value))),
                    StringValue.getString(key));
            list.add(entry);
        }

        return list;
    }

    /**
     * An absent key gives a null value, which is returned as null rather than cast.
     */
    public PropertyInfo get(String key) {
        Object value = getUntypedMap().get(
                StringValue.of(key));
        return ((value != null) ? (PropertyInfo) value : null);
    }

    public static PropertyInfoMap getEmpty() {
        return empty_;
    }

    public boolean has(String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys() {
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    /**
     * Returns this, so several set calls can be chained.
     */
    public PropertyInfoMap set(String key, PropertyInfo value) {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    public PropertyInfoList values() {
        PropertyInfoList result = new PropertyInfoList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static PropertyInfoMap_Entry _new1(PropertyInfo value, String key) {
        PropertyInfoMap_Entry x = new PropertyInfoMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    /**
     * Integer.MIN_VALUE is passed as the capacity, and getEmpty returns this one shared instance.
     */
    private static PropertyInfoMap empty_ = new PropertyInfoMap(
            -2147483648);
}
