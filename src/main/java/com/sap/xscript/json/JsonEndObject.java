/*
 * A single shared token marking the end of a JSON object, which writeValue emits through its "}"
 * text.
 */
package com.sap.xscript.json;

class JsonEndObject extends JsonToken {

    private static JsonToken TOKEN_ = new JsonEndObject();

    private JsonEndObject() {
    }

    public static JsonToken TOKEN() {
        return TOKEN_;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public String toString() {
        return "}";
    }
}
