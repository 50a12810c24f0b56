/*
 * Orders data types alphabetically by name; list sorting shares one instance of it through
 * getSingleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

class DataTypeList_SortByName extends Comparer
{
    public DataTypeList_SortByName()
    {
    }

    // operations defined by base comparer -------------------------------------
    
    public int compare(Object a, Object b)
    {
        DataType x = (DataType) NullableObject.getValue(a);
        DataType y = (DataType) NullableObject.getValue(b);
        // The result's sign comes from StringFunction.compareTo on the two names, so two types
        // with the same name compare as equal.
        return StringFunction.compareTo(x.getName(), y.getName());
    }

    public static DataTypeList_SortByName getSingleton()
    {
        return singleton_;
    }
    
    // private static fields ---------------------------------------------------

    private static DataTypeList_SortByName singleton_ = new DataTypeList_SortByName();
}
