/*
 * Reports a failure in preferences handling as a checked exception, optionally with an integer
 * error code and a cause.
 */
package com.sap.mobile.lib.configuration;

/**
 * Defines the <code>PreferencesException</code> class thrown in case of an issue within the {@link Preferences} class.
 * 
 */
@Deprecated
public class PreferencesException extends Exception
{

	private static final long	serialVersionUID	= 4819702624057276200L;

	/**
	 * Stays 0 unless the instance is built through one of the two constructors that take an error
	 * code.
	 */
	private int					m_iErrorCode		= 0;

	/**
	 * Constructor
	 */
	public PreferencesException()
	{
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param iErrorCode
	 * @param strExceptionMsg
	 */
	public PreferencesException(final int iErrorCode, final String strExceptionMsg)
	{
		super(strExceptionMsg);
		setErrorCode(iErrorCode);
	}

	public PreferencesException(final int iErrorCode, final String strExceptionMsg, final Throwable vThrowable)
	{
		super(strExceptionMsg, vThrowable);
		setErrorCode(iErrorCode);
	}

	public PreferencesException(final String strExceptionMsg)
	{
		super(strExceptionMsg);
	}

	public PreferencesException(final String strExceptionMsg, final Throwable vThrowable)
	{
		super(strExceptionMsg, vThrowable);
	}

	public PreferencesException(final Throwable vThrowable)
	{
		super(vThrowable);
	}

	public int getErrorCode()
	{
		return m_iErrorCode;
	}

	/**
	 * Private, so the error code cannot change once construction finishes.
	 */
	private void setErrorCode(int iCode)
	{
		m_iErrorCode = iCode;
	}
}
