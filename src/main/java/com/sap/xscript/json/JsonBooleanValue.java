/*
 * Boolean token with exactly two instances, built once by create, so of returns the same object
 * for equal values and callers never construct new ones. Its type code 1 makes
 * JsonContentStream.readValue return it as a scalar, and toString formats the value through
 * BooleanFunction.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.BooleanFunction;

public class JsonBooleanValue extends JsonToken

{
    private static JsonBooleanValue TOKEN_TRUE_ = create(true);
    private static JsonBooleanValue TOKEN_FALSE_ = create(false);

    protected boolean value_;

    private JsonBooleanValue()
    {
    }

    private static JsonBooleanValue create(boolean value)
    {
        JsonBooleanValue x = new JsonBooleanValue();
        x.value_ = value;
        return x;
    }

    static JsonBooleanValue TOKEN_FALSE()
    {
        return TOKEN_FALSE_;
    }

    static JsonBooleanValue TOKEN_TRUE()
    {
        return TOKEN_TRUE_;
    }

    @Override
    public int getType()
    {
        return 1;
    }

    public boolean getValue()
    {
        return value_;
    }

    public static JsonBooleanValue of(boolean value)
    {
        return (value ? TOKEN_TRUE() : TOKEN_FALSE());
    }

    @Override
    public String toString()
    {
        return BooleanFunction.toString(getValue());
    }
}
