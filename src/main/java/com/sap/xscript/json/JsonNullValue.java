/*
 * A single shared token for JSON null, whose text "null" is what writeValue writes for it.
 */
package com.sap.xscript.json;

class JsonNullValue extends JsonToken {

    private static JsonToken TOKEN_NULL_ = new JsonNullValue();

    private JsonNullValue() {
    }

    public static JsonToken TOKEN_NULL() {
        return TOKEN_NULL_;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String toString() {
        return "null";
    }
}
