/*
 * An exception with no state of its own; everything it has comes from ExceptionBase.
 */
package com.sap.xscript.core;

public class StackDumpException extends ExceptionBase
{
    protected StackDumpException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public StackDumpException()
    {
        super();
    }
}
