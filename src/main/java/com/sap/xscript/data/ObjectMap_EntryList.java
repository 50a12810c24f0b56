package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

/**
 * A list of <code>ObjectMap</code> entries.
 */
public class ObjectMap_EntryList extends ListBase {
	/**
	 * This constructor does not pass a capacity, so ListBase's no-argument constructor decides the
	 * initial state.
	 */
	protected ObjectMap_EntryList() {
	}

	public ObjectMap_EntryList(int capacity) {
		super(capacity);
	}

	/** Adds an item to the end of this list and returns <code>this</code>. */
	public ObjectMap_EntryList add(ObjectMap_Entry item) {
		getUntypedList().add(item);
		return this;
	}

	/** Returns the item at a given position (list index). */
	public ObjectMap_Entry get(int index) {
		// The cast throws ClassCastException if the item at this index is not an ObjectMap_Entry.
		return (ObjectMap_Entry)NullableObject.getValue(getUntypedList().get(index));
	}

	/** Sets the value of the item at a given position. */
	public void set(int index, ObjectMap_Entry item) {
		getUntypedList().set(index, item);
	}
}
