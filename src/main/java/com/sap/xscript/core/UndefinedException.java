/*
 * An exception with no state of its own; UndefinedComparer throws it from every compare.
 */
package com.sap.xscript.core;

public class UndefinedException extends ExceptionBase
{
    protected UndefinedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UndefinedException()
    {
        super();
    }
}
