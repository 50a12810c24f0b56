/*
 * Common unchecked base for the library's exceptions, with a message field that takes precedence
 * over the one passed to RuntimeException.
 */
package com.sap.xscript.core;

/**
 * Root of the xscript exceptions. It is unchecked: the library throws it from methods without
 * throws clauses and callers catch RuntimeException. Factories of the subclasses keep the message
 * and cause also in message_ and cause_.
 */
public class ExceptionBase extends RuntimeException
{
    protected String message_;

    protected RuntimeException cause_;

    public ExceptionBase()
    {
        super();
    }

    protected ExceptionBase(String message, Throwable cause)
    {
        super(message, cause);
    }

    @Override
    public String getMessage()
    {
        // Falls back to the constructor message only while message_ is null.
        return (message_ != null) ? message_ : super.getMessage();
    }
}
