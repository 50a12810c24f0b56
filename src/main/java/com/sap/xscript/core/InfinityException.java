/*
 * Unchecked library exception; the no-argument form carries a null message.
 */
package com.sap.xscript.core;

public class InfinityException extends ExceptionBase
{
    protected InfinityException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InfinityException()
    {
        super();
    }
}
