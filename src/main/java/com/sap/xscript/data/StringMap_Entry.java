/*
 * Holds one key and its string value as built by StringMap.entries; both are set through plain
 * setters.
 */
package com.sap.xscript.data;

public class StringMap_Entry {
    public String getKey() {
        return key_;
    }

    public String getValue() {
        return value_;
    }

    public void setKey(final String value) {
        key_ = value;
    }

    public void setValue(final String value) {
        value_ = value;
    }

    protected String key_;
    protected String value_;
}
