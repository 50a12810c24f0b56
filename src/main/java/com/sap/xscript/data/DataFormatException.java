/*
 * DataException subtype for format errors. It is built only through static factories that set the
 * message both in the constructor and in the inherited field.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

public class DataFormatException extends DataException
{
	protected DataFormatException(final String message_, final Throwable caused_)
	{
		super(message_, caused_);
	}

	protected DataFormatException()
	{
	}

	/**
	 * Joins the type and the value with ": ". For example, ("int", "abc") gives the message "int:
	 * abc".
	 */
	public static DataFormatException badFormat(final String type_, final String value_)
	{
		return DataFormatException._new1(CharBuffer.append3(type_, ": ", value_));
	}

	public static DataFormatException withMessage(final String message_)
	{
		return _new1(message_);
	}

	private static DataFormatException _new1(final String message_)
	{
		DataFormatException x = new DataFormatException(message_, null);
		x.message_ = message_;
		return x;
	}

}
