/*
 * Typed wrapper over an untyped map from string keys to ComplexValue items. Every method wraps the
 * key with StringValue.of before it reaches the underlying map, so get, has, delete and set all
 * agree on the stored key form. Results are cast back to ComplexValue or rebuilt as typed lists
 * presized to the current size.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class ComplexValueMap extends MapBase {
    
    public ComplexValueMap() {
        this(16);
    }
    
    public ComplexValueMap(int capacity) {
        super(capacity);
    }
    
    public boolean delete(String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }
    
    /**
     * The underlying entries list is read as alternating key and value slots, so a flat list of 6
     * items yields 3 entries; each key is turned back into a plain string.
     */
    public ComplexValueMap_EntryList entries() {
        UntypedList u = getUntypedMap().entries();
        int count = u.length();
        ComplexValueMap_EntryList r = new ComplexValueMap_EntryList(count / 2);
        for (int i = 0; i < count; i += 2) {
            Object k = u.get(i);
            Object v = u.get(i + 1);
            ComplexValueMap_Entry e = ComplexValueMap.createEntry((ComplexValue) v, StringValue.getString(k));
            r.add(e);
        }
        return r;
    }
    
    /**
     * Gives null whenever the underlying lookup returns null.
     */
    public ComplexValue get(String key) {
        Object v = getUntypedMap().get(StringValue.of(key));
        return ((v != null) ? (ComplexValue) v : null);
    }
    
    /**
     * The same shared instance comes back on every call, so changing it changes it for all
     * callers.
     */
    public static ComplexValueMap getEmpty() {
        return ComplexValueMap.empty_;
    }
    
    public boolean has(String key) {
        return getUntypedMap().has(StringValue.of(key));
    }
    
    public StringList keys() {
        StringList r = new StringList(this.size());
        getUntypedMap().copyKeysTo(r.getUntypedList());
        return r;
    }
    
    public ComplexValueMap set(String key, ComplexValue value) {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }
    
    public ComplexValueList values() {
        ComplexValueList r = new ComplexValueList(this.size());
        getUntypedMap().copyValuesTo(r.getUntypedList());
        return r;
    }
    
    private static ComplexValueMap_Entry createEntry(ComplexValue value, String key) {
        ComplexValueMap_Entry x = new ComplexValueMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
    
    private static ComplexValueMap empty_ = new ComplexValueMap(Integer.MIN_VALUE);
}
