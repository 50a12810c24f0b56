/*
 * Single shared token for ':': the private constructor leaves TOKEN() as the only instance, and
 * expectColon matches its type code 4.
 */
package com.sap.xscript.json;

class JsonColonChar extends JsonToken
{
    private static JsonToken TOKEN_ = new JsonColonChar();

    private JsonColonChar()
    {
    }

    public static JsonToken TOKEN()
    {
        return TOKEN_;
    }

    @Override
    public int getType()
    {
        return 4;
    }

    @Override
    public String toString()
    {
        return ":";
    }
}
