/*
 * Orders DataMethod objects by getName using StringFunction.compareTo, so an imported method sorts
 * by its imported name; DataMethodList.getComparer hands out the shared instance.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

class DataMethodList_SortByName extends Comparer
{
	public int compare(final Object a_, final Object b_)
	{
		DataMethod x = (DataMethod)NullableObject.getValue(a_);
		DataMethod y = (DataMethod)NullableObject.getValue(b_);
		return StringFunction.compareTo(x.getName(), y.getName());
	}

	private static DataMethodList_SortByName singleton_ = new DataMethodList_SortByName();

	public DataMethodList_SortByName()
	{
	}

	public static DataMethodList_SortByName getSingleton()
	{
		return singleton_;
	}
}
