/*
 * Plain holder pairing a string key with its ComplexValue, filled by ComplexValueMap.entries
 * through the two setters.
 */
package com.sap.xscript.data;

public class ComplexValueMap_Entry {
    
    public String getKey() {
        return key_;
    }
    
    public ComplexValue getValue() {
        return value_;
    }
    
    public void setKey(String value) {
        key_ = value;
    }
    
    public void setValue(ComplexValue value) {
        value_ = value;
    }
    
    protected String key_;
    protected ComplexValue value_;
}
