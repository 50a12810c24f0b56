/*
 * Minimal typed list of DataMethodMap entries offering only add, get and set over the untyped
 * list. get unwraps the stored item through NullableObject.getValue and casts it to an entry.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class DataMethodMap_EntryList extends ListBase
{
	protected DataMethodMap_EntryList()
	{
	}
	public DataMethodMap_EntryList(final int capacity_)
	{
		super(capacity_);
	}
	public DataMethodMap_EntryList add(final DataMethodMap_Entry item_)
	{
		getUntypedList().add(item_);
		return this;
	}
	public DataMethodMap_Entry get(final int index_)
	{
		return (DataMethodMap_Entry)NullableObject.getValue(getUntypedList().get(index_));
	}
	public void set(final int index_, final DataMethodMap_Entry item_)
	{
		getUntypedList().set(index_, item_);
	}
}
