package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

/**
 * Implementation of the typed <code>ObjectMap</code> class.
 * 
 * According to xScript schema definition, class <code>ObjectMap</code> is derived from <code>MapBase</code>
 * and inherits all properties and methods defined for the latter.
 */
public class ObjectMap extends MapBase {
	public ObjectMap() {
		// Default initial capacity is 16 keys.
		this(16);
	}
	/** Creates an empty map. A value of <code>Integer.MIN_VALUE</code> means that the constructed map is not modifiable. */
	public ObjectMap(int capacity) {
		super(capacity);
	}

	/**
	 * Removes a key from this map.
	 */
	public boolean delete(String key) {
		// Keys are wrapped as StringValue before they reach the untyped map. Every key-based
		// method does the same.
		return getUntypedMap().delete(StringValue.of(key));
	}

	/**
	 * Returns a list of all key-value pairs in this instance.
	 */
	public ObjectMap_EntryList entries() {
		// The untyped map returns a flat list of alternating keys and values. For example, 3
		// entries give 6 items and 3 ObjectMap_Entry objects.
		UntypedList pairs = getUntypedMap().entries();
		int n = pairs.length();
		ObjectMap_EntryList list = new ObjectMap_EntryList(n / 2);
		for (int i = 0; i < n; i += 2) {
			Object key = pairs.get(i);
			Object value = pairs.get(i + 1);
			// createEntry takes the value first and the key second.
			list.add(createEntry(NullableObject.getValue(value), StringValue.getString(key)));
		}
		return list;
	}

	/**
	 * Returns a value associated with a given key or <code>null</code> if the key is not in the map.
	 */
	public Object get(String key) {
		// A missing key and a key mapped to null both return null here. Use has to tell them
		// apart.
		Object value;
		value = getUntypedMap().get(StringValue.of(key));
		if (value == null) {
			value = null;
		}
		return value;
	}

	/**
	 * Returns an empty instance of this map type. This instance is shallow and immutable.
	 */
	public static ObjectMap getEmpty() {
		return emptyMap_;
	}

	/**
	 * Returns a flag indicating whether a given key is present in this map. This method
	 * should be used to tell <code>null</code> values apart from not-present ones.
	 */
	public boolean has(String key) {
		return getUntypedMap().has(StringValue.of(key));
	}

	/**
	 * Returns a list of all keys in this map.
	 */
	public StringList keys() {
		// The list is sized to the current key count before the keys are copied into it.
		StringList result = new StringList(size());
		getUntypedMap().copyKeysTo(result.getUntypedList());
		return result;
	}

	/**
	 * Adds or replaces a key in this map.
	 */
	public ObjectMap set(String key, Object value) {
		getUntypedMap().set(StringValue.of(key), value);
		return this;
	}

	/**
	 * Returns a list of all values in this map.
	 */
	public ObjectList values() {
		// The list is sized to the current key count before the values are copied into it.
		ObjectList result = new ObjectList(size());
		getUntypedMap().copyValuesTo(result.getUntypedList());
		return result;
	}

	private static ObjectMap_Entry createEntry(Object value, String key) {
		ObjectMap_Entry result = new ObjectMap_Entry();
		result.setValue(value);
		result.setKey(key);
		return result;
	}
	/**
	 * Integer.MIN_VALUE makes MapBase back this shared instance with an EmptyMap.
	 */
	private static ObjectMap emptyMap_ = new ObjectMap(Integer.MIN_VALUE);
}
