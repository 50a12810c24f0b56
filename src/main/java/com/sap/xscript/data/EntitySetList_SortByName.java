/*
 * Orders entity sets by name for sorting. EntitySetList.getComparer hands out the one shared
 * instance from getSingleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

class EntitySetList_SortByName extends Comparer
{
	public EntitySetList_SortByName()
	{
	}

	public int compare(Object a1, Object a2)
	{
		EntitySet x1 = (EntitySet) NullableObject.getValue(a1);
		EntitySet x2 = (EntitySet) NullableObject.getValue(a2);
		// Both arguments are unwrapped first, then only their names are compared as strings.
		return StringFunction.compareTo(x1.getName(), x2.getName());
	}

	public static EntitySetList_SortByName getSingleton()
	{
		return singleton_;
	}
	
	private static EntitySetList_SortByName singleton_ = new EntitySetList_SortByName();
}
