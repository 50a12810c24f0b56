/*
 * Typed list of ComplexTypeMap_Entry objects built by ComplexTypeMap.entries; items live in the
 * untyped list of ListBase, and get casts them back.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class ComplexTypeMap_EntryList extends ListBase {
	/**
	 * Constructor for internal use only
	 */
	protected ComplexTypeMap_EntryList() {
	}

	/**
	 * ComplexTypeMap.entries passes half the length of its flat key-value list here.
	 */
	public ComplexTypeMap_EntryList(final int capacity) {
		super(capacity);
	}

	public ComplexTypeMap_EntryList add(final ComplexTypeMap_Entry item) {
		getUntypedList().add(item);
		return this;
	}

	public ComplexTypeMap_Entry get(final int index) {
		return (ComplexTypeMap_Entry) NullableObject.getValue(getUntypedList().get(index));
	}

	public void set(final int index, final ComplexTypeMap_Entry item) {
		getUntypedList().set(index, item);
	}
}
