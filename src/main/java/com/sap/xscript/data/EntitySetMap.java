package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class EntitySetMap extends MapBase
{
	/**
	 * Creates empty map with default size.
	 */
	public EntitySetMap()
	{
		this(16);
	}
	
	/**
	 * Creates empty map.
	 */
	public EntitySetMap(int capacity)
	{
		super(capacity);
	}
	
	/**
	 * Deletes value behind given key. Returns true if key was found (i.e. deleted).
	 * @param key Key to be deleted.
	 */
	public boolean delete(String key)
	{
		// Every operation wraps the key with StringValue.of, so set, get, has and delete all use
		// the same key form.
		return getUntypedMap().delete(StringValue.of(key));
	}
	
	/**
	 * Returns entries of this map in list form.
	 */
	public EntitySetMap_EntryList entries()
	{
		// The untyped entries list is flat, alternating key and value, so n items form n / 2
		// pairs. For example, 6 items give 3 entries with keys at 0, 2 and 4.
		final UntypedList entries = getUntypedMap().entries();
		final int n = entries.length();
		final EntitySetMap_EntryList res = new EntitySetMap_EntryList(n / 2);
		for (int i = 0; i < n; i += 2)
		{
			final Object keyItem = entries.get(i);
			final Object valueItem = entries.get(i + 1);
			final EntitySetMap_Entry item = _new1((EntitySet)NullableObject.getValue(valueItem), StringValue.getString(keyItem));
			res.add(item);
		}
		return res;
	}

	/**
	 * Gets value behind given key.
	 * @param key Key to look for.
	 */
	public EntitySet get(String key)
	{
		// A stored value that is not an EntitySet fails the final cast with ClassCastException. A
		// null lookup result is returned as null.
		Object res = getUntypedMap().get(StringValue.of(key));
		if (res != null)
			res = (EntitySet) res;
		else
			res = null;
		return (EntitySet) res;
	}
	
	/**
	 * Gets empty map.
	 */
	public static EntitySetMap getEmpty()
	{
		return empty_;
	}
	
	/**
	 * Tests if given key is in map.
	 */
	public boolean has(String key)
	{
		return getUntypedMap().has(StringValue.of(key));
	}
	
	/**
	 * Returns keys of this map in list form.
	 */
	public StringList keys()
	{
		// Sized to the current entry count; each call returns a new list.
		final StringList res = new StringList(size());
		getUntypedMap().copyKeysTo(res.getUntypedList());
		return res;
	}
	
	/**
	 * Stores value behind given key in the map.
	 * @param key Key to store value behind.
	 * @param value Value to store.
	 */
	public EntitySetMap set(String key, EntitySet value)
	{
		getUntypedMap().set(StringValue.of(key), value);
		return this;
	}
	
	/**
	 * Returns values of this map in list form.
	 */
	public EntitySetList values()
	{
		// Sized to the current entry count; each call returns a new list.
		final EntitySetList res = new EntitySetList(size());
		getUntypedMap().copyValuesTo(res.getUntypedList());
		return res;
	}

	private static EntitySetMap_Entry _new1(EntitySet value, String key)
	{
		EntitySetMap_Entry x = new EntitySetMap_Entry();
		x.setValue(value);
		x.setKey(key);
		return x;
	}

	/**
	 * Built with capacity Integer.MIN_VALUE and shared by every getEmpty caller.
	 */
	private static EntitySetMap empty_ = new EntitySetMap(Integer.MIN_VALUE);
}
