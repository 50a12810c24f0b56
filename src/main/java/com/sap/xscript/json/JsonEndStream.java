/*
 * A single shared token for the end of input; its text describes the position rather than being
 * JSON.
 */
package com.sap.xscript.json;

class JsonEndStream extends JsonToken {

    private static JsonToken TOKEN_ = new JsonEndStream();

    private JsonEndStream() {
    }

    public static JsonToken TOKEN() {
        return TOKEN_;
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public String toString() {
        return "end of stream";
    }
}
