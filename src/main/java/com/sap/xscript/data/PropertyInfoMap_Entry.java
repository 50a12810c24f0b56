/*
 * Holds one key-value pair from PropertyInfoMap.entries: a String key and its PropertyInfo, both
 * set through plain setters.
 */
package com.sap.xscript.data;

public class PropertyInfoMap_Entry {

    public PropertyInfoMap_Entry() {
        super();
    }

    public String getKey() {
        return key_;
    }

    public PropertyInfo getValue() {
        return value_;
    }

    public void setKey(String value) {
        key_ = value;
    }

    public void setValue(PropertyInfo value) {
        value_ = value;
    }

    protected String key_;
    protected PropertyInfo value_;
}
