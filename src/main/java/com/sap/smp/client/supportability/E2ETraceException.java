package com.sap.smp.client.supportability;

/**
 * Exception that can be thrown in the end-to-end trace management process.
 */
public class E2ETraceException extends Exception {
    /**
     * Fixed serialization ID; keep it unchanged so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -1120857316725036220L;

    /**
     * Constructor for this exception.
     *
     * @param message The exception message.
     */
    public E2ETraceException(String message) {
        super(message);
    }

    /**
     * Constructor of the exception with {@link Throwable} parameter.
     *
     * @param message The exception message.
     * @param cause   The internal exception.
     */
    public E2ETraceException(String message, Throwable cause) {
        super(message, cause);
    }
}
