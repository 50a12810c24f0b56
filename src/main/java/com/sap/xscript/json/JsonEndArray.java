/*
 * A single shared token marking the end of a JSON array, which writeValue emits through its "]"
 * text.
 */
package com.sap.xscript.json;

class JsonEndArray extends JsonToken {

    private static JsonToken TOKEN_ = new JsonEndArray();

    private JsonEndArray() {
    }

    public static JsonToken TOKEN() {
        return TOKEN_;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String toString() {
        return "]";
    }
}
