/*
 * Exception raised for JSON format and parse errors; withMessage builds one with the given message
 * and no cause.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.ExceptionBase;

public class JsonException extends ExceptionBase {

    protected JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException() {
    }

    public static JsonException withMessage(String message) {
        return create(message);
    }

    /**
     * Stores the message in the inherited message_ field as well as passing it to the super
     * constructor.
     */
    private static JsonException create(String message) {
        JsonException x = new JsonException(message, null);
        x.message_ = message;
        return x;
    }
}
