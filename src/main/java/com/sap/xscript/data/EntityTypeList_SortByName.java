/*
 * Orders entity types by name for sorting. EntityTypeList.getComparer hands out the one shared
 * instance from getSingleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

class EntityTypeList_SortByName extends Comparer
{
	public EntityTypeList_SortByName()
	{
	}

	public int compare(Object a1, Object a2)
	{
		EntityType x1 = (EntityType) NullableObject.getValue(a1);
		EntityType x2 = (EntityType) NullableObject.getValue(a2);
		// Both arguments are unwrapped first, then only their names are compared as strings.
		return StringFunction.compareTo(x1.getName(), x2.getName());
	}

	public static EntityTypeList_SortByName getSingleton()
	{
		return singleton_;
	}
	
	private static EntityTypeList_SortByName singleton_ = new EntityTypeList_SortByName();
}
