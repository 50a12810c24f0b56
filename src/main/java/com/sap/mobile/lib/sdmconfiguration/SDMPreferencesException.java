/*
 * Carries an int error code beside the message, so callers can tell which preference rule failed
 * without parsing text; the code is fixed at construction and has no setter.
 */
package com.sap.mobile.lib.sdmconfiguration;

/**
 * Thrown by {@link SDMPreferences} when a preference has another type than asked for, or a value
 * fails its validation. The error code tells which rule failed (2520xx).
 */
@Deprecated
public class SDMPreferencesException extends Exception
{
	private static final long	serialVersionUID	= -3402377416260178341L;

	private final int			m_iErrorCode;

	public SDMPreferencesException(final int iErrorCode, final String strExceptionMsg)
	{
		super(strExceptionMsg);
		m_iErrorCode = iErrorCode;
	}

	public SDMPreferencesException(final int iErrorCode, final String strExceptionMsg, final Throwable vThrowable)
	{
		super(strExceptionMsg, vThrowable);
		m_iErrorCode = iErrorCode;
	}

	public int getErrorCode()
	{
		return m_iErrorCode;
	}
}
