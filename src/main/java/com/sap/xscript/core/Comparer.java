/*
 * Abstract two-object comparison whose getUndefined returns one shared UndefinedComparer created
 * at class load.
 */
package com.sap.xscript.core;

abstract public class Comparer
{
    public static Comparer getUndefined()
	{
		Comparer result = undefined_;
		return result;
	}



	abstract public int compare(Object left, Object right);



	private static Comparer undefined_ = new UndefinedComparer();
}
