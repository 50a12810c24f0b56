/*
 * Exception for text outside a type's lexical form, usually built through badFormat.
 */
package com.sap.xscript.core;

/**
 * Thrown when text does not have the lexical form of the type it is parsed as.
 */
public class FormatException extends ExceptionBase
{
    protected FormatException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * The no-argument form leaves the message null.
     */
    public FormatException()
    {
        super();
    }

    /**
     * The message names the type and the rejected text, e.g. "int: 12x".
     */
    public static FormatException badFormat(String type, String value)
    {
        String message = CharBuffer.append3(type, ": ", value);
        FormatException x = new FormatException(message, null);
        // Kept in message_ as well, which getMessage prefers.
        x.message_ = message;
        return x;
    }
}
