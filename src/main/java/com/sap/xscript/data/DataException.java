/*
 * Runtime exception for errors in the data layer. It is created only through two static factories,
 * one wrapping a runtime cause and one carrying a text message.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ExceptionBase;

public class DataException extends ExceptionBase
{
	protected DataException(final String message_, final Throwable caused_)
	{
		super(message_, caused_);
	}

	protected DataException()
	{
	}

	public static DataException withCause(final RuntimeException caused_)
	{
		return _new1(caused_);
	}

	public static DataException withMessage(final String message_)
	{
		return _new2(message_);
	}

	private static DataException _new1(final RuntimeException caused_)
	{
		DataException x = new DataException(null, caused_);
		// Besides passing the cause to the constructor, the factory also stores it in the cause_
		// field inherited from ExceptionBase.
		x.cause_ = caused_;
		return x;
	}

	private static DataException _new2(final String message_)
	{
		DataException x = new DataException(message_, null);
		// The message likewise goes both to the constructor and to the inherited message_ field.
		x.message_ = message_;
		return x;
	}

}
