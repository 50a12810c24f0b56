/*
 * Holds a JSON number as its source text and never converts it to a numeric type. Because toString
 * returns that text, writeValue reproduces the number exactly as it was read or given. Tokens for
 * the texts "0" through "5" are built once and shared through package-level accessors.
 */
package com.sap.xscript.json;

public class JsonNumberValue extends JsonToken {

    /**
     * These six cached instances are created when the class loads; of builds a new instance on
     * every call and does not return them.
     */
    private static JsonNumberValue TOKEN_ZERO_ = create("0");
    private static JsonNumberValue TOKEN_ONE_ = create("1");
    private static JsonNumberValue TOKEN_TWO_ = create("2");
    private static JsonNumberValue TOKEN_THREE_ = create("3");
    private static JsonNumberValue TOKEN_FOUR_ = create("4");
    private static JsonNumberValue TOKEN_FIVE_ = create("5");

    protected String value_;

    private JsonNumberValue() {
    }
    private static JsonNumberValue create(String value) {
        JsonNumberValue x = new JsonNumberValue();
        x.value_ = value;
        return x;
    }

    static JsonNumberValue TOKEN_FIVE() {
        return TOKEN_FIVE_;
    }
    static JsonNumberValue TOKEN_FOUR() {
        return TOKEN_FOUR_;
    }
    static JsonNumberValue TOKEN_ONE() {
        return TOKEN_ONE_;
    }
    static JsonNumberValue TOKEN_THREE() {
        return TOKEN_THREE_;
    }
    static JsonNumberValue TOKEN_TWO() {
        return TOKEN_TWO_;
    }
    static JsonNumberValue TOKEN_ZERO() {
        return TOKEN_ZERO_;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getValue() {
        return value_;
    }

    public static JsonNumberValue of(String value) {
        return create(value);
    }

    /**
     * Returns the raw text unchanged, for example "1.50" stays "1.50" rather than becoming a
     * parsed number.
     */
    @Override
    public String toString() {
        return getValue();
    }
}
