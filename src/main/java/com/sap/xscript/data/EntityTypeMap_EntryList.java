package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class EntityTypeMap_EntryList extends ListBase
{
	/**
	 * Leaves the capacity to the base class's no-argument constructor.
	 */
	protected EntityTypeMap_EntryList()
	{
	}

	/**
	 * Constructs an empty list of the given capacity.
	 */
	public EntityTypeMap_EntryList(int capacity)
	{
		super(capacity);
	}
	
	/**
	 * Adds item to the list
	 * @param item Item to be added.
	 */
	public EntityTypeMap_EntryList add(EntityTypeMap_Entry item)
	{
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Returns item with given index.
	 * @param idx Index of the item.
	 */
	public EntityTypeMap_Entry get(int idx)
	{
		// The element passes through NullableObject.getValue and is cast, so any element that is
		// not an entry fails with ClassCastException.
		return (EntityTypeMap_Entry) NullableObject.getValue(getUntypedList().get(idx));
	}

	/**
	 * Stores item with given index.
	 * @param idx Index of the item.
	 * @param item Item to be stored.
	 */
	public void set(int idx, EntityTypeMap_Entry item)
	{
		getUntypedList().set(idx, item);
	}

}
