/*
 * Exception type built on ExceptionBase, offering a no-argument form and a protected
 * message-and-cause form.
 */
package com.sap.xscript.core;

public class ClassCastException
	extends ExceptionBase
{
	protected ClassCastException(
		String message,
		Throwable exception
		)
	{
		super(message, exception);

		return ;
	}



	public ClassCastException()
	{
		super();

		return ;
	}
}
