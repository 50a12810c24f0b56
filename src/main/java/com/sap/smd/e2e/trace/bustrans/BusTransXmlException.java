/*
 * Checked exception type carrying an optional message and cause; each of its four constructors
 * only forwards its arguments to the matching Exception constructor.
 */
package com.sap.smd.e2e.trace.bustrans;

public class BusTransXmlException extends Exception {

    private static final long serialVersionUID = -1012848192943722544L;

    public BusTransXmlException() {
        super();
    }

    public BusTransXmlException( final String message ) {
        super(message);
    }

    public BusTransXmlException( final Throwable cause ) {
        super(cause);
    }

    public BusTransXmlException( final String message, final Throwable cause ) {
        super(message, cause);
    }

}
