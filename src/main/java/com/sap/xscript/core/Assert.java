/*
 * Assertion helper checked on every call through a plain if, independent of Java's assert switch.
 */
package com.sap.xscript.core;

public abstract class Assert
{
    /**
     * Throws UndefinedException, whose message names the source location, if the condition is
     * false.
     */
    public static void isTrue(boolean condition, String location)
    {
        if (!condition)
        {
            String message = CharBuffer.append2("Assertion failed at ", location);
            UndefinedException x = new UndefinedException(message, null);
            // Also stored in message_, which ExceptionBase.getMessage returns first.
            x.message_ = message;
            throw x;
        }
    }
}
