package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

/**
 * Compare function for sorting {@link ComplexTypeList} by name
 */
class ComplexTypeList_SortByName extends Comparer {
	/**
	 * Singleton instance of {@link ComplexTypeList_SortByName}
	 */
	private static ComplexTypeList_SortByName singleton_;

	static {
		//---------------------------------------------------------------------
		// class initialization
		//---------------------------------------------------------------------
		singleton_ = new ComplexTypeList_SortByName();
	}

	/**
	 * Stateless; the instance from getSingleton() is the one normally used.
	 */
	public ComplexTypeList_SortByName() {
	}

	/**
	 * Compare two ComplexTypeList entries by name with String semantics
	 */
	@Override
	public int compare(final Object left, final Object right) {
		// Both entries must be non-null ComplexType values, since getName is called on them.
		ComplexType x = (ComplexType) NullableObject.getValue(left);
		ComplexType y = (ComplexType) NullableObject.getValue(right);
		// Orders by getName, the local name, not the qualified name.
		return StringFunction.compareTo(x.getName(), y.getName());
	}

	/**
	 *
	 * @return singleton instance of {@link ComplexTypeList_SortByName}
	 */
	public static
	ComplexTypeList_SortByName getSingleton() {
		return singleton_;
	}
}
