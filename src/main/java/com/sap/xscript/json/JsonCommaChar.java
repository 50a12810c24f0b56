/*
 * Single shared token for ',': the private constructor leaves TOKEN() as the only instance, and
 * expectComma matches its type code 5.
 */
package com.sap.xscript.json;

class JsonCommaChar extends JsonToken
{
    private static JsonToken TOKEN_ = new JsonCommaChar();

    private JsonCommaChar()
    {
    }

    public static JsonToken TOKEN()
    {
        return TOKEN_;
    }

    @Override
    public int getType()
    {
        return 5;
    }

    @Override
    public String toString()
    {
        return ",";
    }
}
