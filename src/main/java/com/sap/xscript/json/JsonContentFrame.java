/*
 * Records one open container for JsonContentStream; newArrayFrame and newObjectFrame each set one
 * field and leave the other null, which is how the two kinds are told apart.
 */
package com.sap.xscript.json;

class JsonContentFrame


{

    protected JsonArray theArray_;

    protected JsonObject theObject_;

    public JsonContentFrame()
    {
    }

    public JsonArray getTheArray()
    {
        return theArray_;
    }

    public JsonObject getTheObject()
    {
        return theObject_;
    }

    public void setTheArray(JsonArray value)
    {
        theArray_ = value;
    }

    public void setTheObject(JsonObject value)
    {
        theObject_ = value;
    }
}
