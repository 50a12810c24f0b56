/*
 * Maps string keys to ComplexType values on top of the untyped map from MapBase; each key is
 * wrapped as a StringValue before lookup or storage. keys, values and entries each return a fresh
 * list, presized from the current size.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class ComplexTypeMap extends MapBase {
	/**
	 * A single shared instance, returned by every getEmpty call.
	 */
	private static ComplexTypeMap empty_;

	static {
		//---------------------------------------------------------------------
		// new empty map
		//---------------------------------------------------------------------
		empty_ = new ComplexTypeMap(Integer.MIN_VALUE);
	}

	public ComplexTypeMap() {
		this(16);
	}

	public ComplexTypeMap(final int capacity) {
		super(capacity);
	}

	public boolean delete(final String key) {
		return getUntypedMap().delete(StringValue.of(key));
	}

	public ComplexTypeMap_EntryList entries() {
		// the untyped map returns keys and values alternately
		final UntypedList pairs = getUntypedMap().entries();
		final int n = pairs.length();
		// For pairs k1, T1, k2, T2, n is 4, so the list gets capacity 2 and receives two entries.
		final ComplexTypeMap_EntryList list = new ComplexTypeMap_EntryList(n / 2);

		int i = 0;
		while (i < n) {
			final Object key = pairs.get(i);
			final Object value = pairs.get(i + 1);
			final ComplexTypeMap_Entry entry = _new1((ComplexType) NullableObject.getValue(value), StringValue.getString(key));
			list.add(entry);
			i += 2;
		}
		return list;
	}

	public ComplexType get(final String key) {
		final Object value = getUntypedMap().get(
			StringValue.of(key));
		// An absent key gives null rather than an exception.
		return (value != null) ? (ComplexType) value : null;
	}

	public static ComplexTypeMap getEmpty() {
		return empty_;
	}

	public boolean has(final String key) {
		return getUntypedMap().has(StringValue.of(key));
	}

	public StringList keys() {
		final StringList result = new StringList(size());
		getUntypedMap().copyKeysTo(result.getUntypedList());
		return result;
	}

	/**
	 * Returns this so several set calls can be chained.
	 */
	public ComplexTypeMap set(final String key, final ComplexType value) {
		getUntypedMap().set(StringValue.of(key), value);
		return this;
	}

	public ComplexTypeList values() {
		final ComplexTypeList result = new ComplexTypeList(size());
		getUntypedMap().copyValuesTo(result.getUntypedList());
		return result;
	}

	/**
	 * Creates a map entry with the given value and key.
	 *
	 * @param value
	 * @param key
	 */
	private static ComplexTypeMap_Entry _new1(final ComplexType value, final String key) {
		final ComplexTypeMap_Entry x = new ComplexTypeMap_Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}
}
