/*
 * A key and value pair that JsonObject.entries builds; each pair is a new object holding its own
 * key and value fields.
 */
package com.sap.xscript.json;

public class JsonObject_Entry {

    protected String key_;
    protected Object value_;

    public String getKey() {
        return key_;
    }
    public Object getValue() {
        return value_;
    }

    public void setKey(String value) {
        key_ = value;
    }
    public void setValue(Object value) {
        value_ = value;
    }
}
