package com.sap.xscript.data;

import com.sap.xscript.core.EmptyMap;
import com.sap.xscript.core.UntypedMap;

/**
 * Common implementation basis of all <code>Map</code> classes.
 */
public abstract class MapBase {
	/**
	 * This constructor leaves the map unset. Only the capacity constructor assigns one.
	 */
	protected MapBase() {
	}

	/**
	 * Creates an empty map.
	 * @param capacity - map capacity.
	 */
	public MapBase(int capacity) {
		// Integer.MIN_VALUE selects an EmptyMap for the shared empty instances. Any other value
		// creates an UntypedMap with that capacity.
		setMy_map((capacity == Integer.MIN_VALUE)? new EmptyMap(): new UntypedMap(capacity));
	}

	/**
	 * Removes all keys and values from this map.
	 */
	public void clear() {
		getMy_map().clear();
	}

	private UntypedMap getMy_map() {
		return my_map;
	}

	/**
	 * Returns the untyped content of this map.
	 */
	public UntypedMap getUntypedMap() {
		return getMy_map();
	}

	private void setMy_map(UntypedMap value) {
		my_map = value;
	}

	/** Returns the number of keys in this map. */
	public int size() {
		return getMy_map().size();
	}

	/**
	 * Returns a string representation of the map.
	 */
	@Override
	public String toString() {
		return getMy_map().toString();
	}

	private UntypedMap my_map;
}
