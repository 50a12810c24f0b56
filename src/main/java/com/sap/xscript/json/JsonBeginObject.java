/*
 * Single shared token for '{': the private constructor leaves TOKEN() as the only instance, and
 * JsonContentStream matches its type code 8.
 */
package com.sap.xscript.json;

class JsonBeginObject extends JsonToken
{
    private static JsonToken TOKEN_ = new JsonBeginObject();

    private JsonBeginObject()
    {
    }

    public static JsonToken TOKEN()
    {
        return TOKEN_;
    }

    @Override
    public int getType()
    {
        return 8;
    }

    @Override
    public String toString()
    {
        return "{";
    }
}
