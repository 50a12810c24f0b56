/*
 * Carries an IOException unchecked, reusing its message and keeping it as the cause.
 */
package com.sap.xscript.core;

/**
 * Unchecked wrapper of an IOException, so that it can be handed to the withCause factories.
 */
public class RuntimeIOException extends RuntimeException
{
    public RuntimeIOException(java.io.IOException cause)
    {
        super(cause.getMessage(), cause);
    }
}
