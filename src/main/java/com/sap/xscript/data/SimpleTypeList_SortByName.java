/*
 * Orders list elements by name: each argument is unwrapped with NullableObject.getValue and cast
 * to DataType, and the two names are compared with StringFunction.compareTo. One static instance
 * is created and handed out by getSingleton, which SimpleTypeList returns as its comparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

class SimpleTypeList_SortByName extends Comparer {
    public SimpleTypeList_SortByName() {
    }

    @Override
    public int compare(Object a, Object b) {
        final DataType x = (DataType)NullableObject.getValue(a);
        final DataType y = (DataType)NullableObject.getValue(b);
        return StringFunction.compareTo(x.getName(), y.getName());
    }

    public static SimpleTypeList_SortByName getSingleton() {
        return SimpleTypeList_SortByName.singleton_;
    }

    private static SimpleTypeList_SortByName singleton_ = new SimpleTypeList_SortByName();
}
