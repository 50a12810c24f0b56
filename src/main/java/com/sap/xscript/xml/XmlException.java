package com.sap.xscript.xml;

import com.sap.xscript.core.ExceptionBase;

/**
 * XML parsing/processing exception.
 */
public class XmlException extends ExceptionBase {

    /**
     * Creates an instance of XmlException with a given message.
     *
     * @param message a message of this exception
     * @return an XmlException with the same message as a given string
     */
    public static XmlException withMessage(String message) {
        // This factory is used for all namespace and required-lookup failures in this package.
        return create(message);
    }

    private static XmlException create(String message) {
        XmlException x = new XmlException(message, null);
        // The message is stored in message_ as well as passed to the superclass constructor.
        x.message_ = message;
        return x;
    }
    protected XmlException(String message, Throwable cause) {
        super(message, cause);
    }

    public XmlException() { }
}
