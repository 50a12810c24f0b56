/*
 * Static char comparisons, each built on Java's primitive operators over UTF-16 code units.
 */
package com.sap.xscript.core;

abstract public class CharOperator
{


	/**
	 * Returns the code-unit difference, so only its sign orders the chars: compare('a', 'c') is 97
	 * - 99 = -2.
	 */
	public static int compare(char left,char right)
	{
		int result = (left - right);
		return result;
	}



	public static boolean equal(char left,char right)
	{
		boolean result = (left == right);
		return result;
	}



    public static boolean greaterEqual(char left,char right)
	{
		boolean result = (left >= right);
		return result;
	}



    public static boolean greaterThan(char left,char right)
	{
		boolean result = (left > right);
		return result;
	}



    public static boolean lessEqual(char left,char right)
	{
		boolean result = (left <= right);
		return result;
	}



    public static boolean lessThan(char left,char right)
	{
		boolean result = (left < right);
		return result;
	}



    public static boolean notEqual(char left,char right)
	{
		boolean result = (left != right);
		return result;
	}
}
