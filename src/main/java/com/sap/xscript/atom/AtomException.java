/*
 * Exception for Atom XML that is malformed or not as expected, built through withMessage so that
 * getMessage returns the given text.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.ExceptionBase;

/**
 * Thrown for malformed or unexpected Atom XML.
 */
public class AtomException extends ExceptionBase {

    protected AtomException(String message, Throwable cause) {
        super(message, cause);
    }

    public AtomException() {
    }

    public static AtomException withMessage(String message) {
        AtomException x = new AtomException(message, null);
        x.message_ = message;
        return x;
    }
}
