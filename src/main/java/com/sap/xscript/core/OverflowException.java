/*
 * Unchecked library exception; the no-argument form carries a null message.
 */
package com.sap.xscript.core;

public class OverflowException extends ExceptionBase
{
    protected OverflowException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OverflowException()
    {
        super();
    }
}
