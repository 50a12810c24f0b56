/*
 * Single shared token for '[': the private constructor leaves TOKEN() as the only instance, and
 * JsonContentStream matches its type code 6.
 */
package com.sap.xscript.json;

class JsonBeginArray extends JsonToken
{
    private static JsonToken TOKEN_ = new JsonBeginArray();

    private JsonBeginArray()
    {
    }

    public static JsonToken TOKEN()
    {
        return TOKEN_;
    }

    @Override
    public int getType()
    {
        return 6;
    }

    @Override
    public String toString()
    {
        return "[";
    }
}
