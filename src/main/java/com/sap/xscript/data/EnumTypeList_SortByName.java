/*
 * Holds no state, so one shared instance from getSingleton serves every EnumTypeList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

/**
 * Comparer implementation for sorting enum types by name
 */
class EnumTypeList_SortByName extends Comparer
{
    // -------------------- fields --------------------
    
    private static EnumTypeList_SortByName singleton_ = new EnumTypeList_SortByName();
    
    // -------------------- life cycle --------------------
    
    public EnumTypeList_SortByName()
    {
    }
    
    // -------------------- methods --------------------
    
@Override
public int compare(Object left, Object right) {
    // Both sides are unwrapped with NullableObject.getValue and cast, so an item that is not an
    // EnumType throws ClassCastException.
    com.sap.xscript.data.EnumType x = (com.sap.xscript.data.EnumType)NullableObject.getValue(left);
    com.sap.xscript.data.EnumType y = (com.sap.xscript.data.EnumType)NullableObject.getValue(right);
    // EnumType.getName returns the qualified name, so types are ordered by qualified name through
    // StringFunction.compareTo.
    return StringFunction.compareTo(x.getName(), y.getName());
}

public static com.sap.xscript.data.EnumTypeList_SortByName getSingleton()
{
    return singleton_;
}
}
