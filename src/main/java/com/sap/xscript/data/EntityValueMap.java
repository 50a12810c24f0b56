/*
 * Maps string keys to EntityValue items over an untyped map. Keys are wrapped with StringValue.of
 * on the way in and unwrapped with StringValue.getString on the way out, and values are cast back
 * to EntityValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class EntityValueMap extends MapBase {
	/**
	 * getEmpty returns this one instance on every call.
	 */
	private static EntityValueMap empty_ = new EntityValueMap(Integer.MIN_VALUE);
	public EntityValueMap() {
		this(16);
	}
	public EntityValueMap(int capacity) {
		super(capacity);
	}
	public boolean delete(String key) {
		return getUntypedMap().delete(StringValue.of(key));
	}
	public EntityValueMap_EntryList entries() {
		// The untyped entries come back as one flat list with each key at an even index i and its
		// value at i + 1; for 3 entries n is 6, the loop reads indices 0 to 5, and the result
		// holds 3 entries.
		UntypedList pairs = getUntypedMap().entries();
		int n = pairs.length();
		EntityValueMap_EntryList list = new EntityValueMap_EntryList(n / 2);
		for (int i = 0; i < n; i += 2) {
			Object key = pairs.get(i);
			Object value = pairs.get(i + 1);
			EntityValueMap_Entry entry = createEntry((EntityValue)value, StringValue.getString(key));
			list.add(entry);
		}
		return list;
	}
	public EntityValue get(String key) {
		Object value = getUntypedMap().get(StringValue.of(key));
		if (value != null) {
			value = (EntityValue)value;
		}
		else {
			value = null;
		}
		return (EntityValue)value;
	}
	public static EntityValueMap getEmpty() {
		return empty_;
	}
	public boolean has(String key) {
		return getUntypedMap().has(StringValue.of(key));
	}
	public StringList keys() {
		// Result lists are sized to the current entry count before the keys or values are copied
		// in.
		StringList result = new StringList(size());
		getUntypedMap().copyKeysTo(result.getUntypedList());
		return result;
	}
	public EntityValueMap set(String key, EntityValue value) {
		getUntypedMap().set(StringValue.of(key), value);
		return this;
	}
	public EntityValueList values() {
		EntityValueList result = new EntityValueList(size());
		getUntypedMap().copyValuesTo(result.getUntypedList());
		return result;
	}
	private static EntityValueMap_Entry createEntry(EntityValue value, String key) {
		EntityValueMap_Entry entry = new EntityValueMap_Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}
}
