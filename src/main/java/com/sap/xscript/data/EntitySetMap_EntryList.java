package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class EntitySetMap_EntryList extends ListBase
{
	/**
	 * Leaves the capacity to the base class's no-argument constructor.
	 */
	protected EntitySetMap_EntryList()
	{
	}

	/**
	 * Constructs an empty list of the given capacity.
	 */
	public EntitySetMap_EntryList(int capacity)
	{
		super(capacity);
	}
	
	/**
	 * Adds item to the list
	 * @param item Item to be added.
	 */
	public EntitySetMap_EntryList add(EntitySetMap_Entry item)
	{
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Returns item with given index.
	 * @param idx Index of the item.
	 */
	public EntitySetMap_Entry get(int idx)
	{
		// The element passes through NullableObject.getValue and is cast, so any element that is
		// not an entry fails with ClassCastException.
		return (EntitySetMap_Entry) NullableObject.getValue(getUntypedList().get(idx));
	}

	/**
	 * Stores item with given index.
	 * @param idx Index of the item.
	 * @param item Item to be stored.
	 */
	public void set(int idx, EntitySetMap_Entry item)
	{
		getUntypedList().set(idx, item);
	}

}
