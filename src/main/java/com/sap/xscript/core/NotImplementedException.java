/*
 * Unchecked library exception; the no-argument form carries a null message.
 */
package com.sap.xscript.core;

public class NotImplementedException extends ExceptionBase
{
    protected NotImplementedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NotImplementedException()
    {
        super();
    }
}
