/*
 * Process identity held in static fields. A combined "id@host" string is built first, then split
 * at the first '@' into a numeric id and a host name.
 */
package com.sap.xscript.core;

abstract public class CurrentProcess
{
    public static String getHost()
	{
		String result = host_;
		return result;
	}



    public static long getId()
	{
		long result = id_;
		return result;
	}



    public static String getIdAtHost()
	{
		String result = idAtHost_;
		return result;
	}



	private static String initIdAtHost()
	{
		String result;

		result = "0" + "@" + "host";

		return result;
	}



	private static String idAtHost_ = initIdAtHost();
	
    /**
     * Depends on idAtHost_ being initialized first, since static fields initialize in declaration
     * order. With "0@host", id_ is 0.
     */
    private static long id_ = SchemaFormat.parseLong(StringFunction.beforeFirst(getIdAtHost(), "@"));

	private static String host_ = StringFunction.afterFirst(getIdAtHost(), "@");
}
