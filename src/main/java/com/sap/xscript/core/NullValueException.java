/*
 * Unchecked exception thrown by the Nullable helpers when a required value is null.
 */
package com.sap.xscript.core;

public class NullValueException extends ExceptionBase
{
    protected NullValueException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NullValueException()
    {
        super();
    }
}
