/*
 * Holds one key and its SimpleType value as produced by SimpleTypeMap.entries; both fields are set
 * through plain setters.
 */
package com.sap.xscript.data;

public class SimpleTypeMap_Entry {
    public String getKey() {
        return key_;
    }

    public SimpleType getValue() {
        return value_;
    }

    public void setKey(final String value) {
        key_ = value;
    }

    public void setValue(final SimpleType value) {
        value_ = value;
    }

    protected String key_;
    protected SimpleType value_;
}
