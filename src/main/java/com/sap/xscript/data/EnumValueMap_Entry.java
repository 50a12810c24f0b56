/*
 * Holds one key and EnumValue pair, as built by EnumValueMap.entries.
 */
package com.sap.xscript.data;

public class EnumValueMap_Entry
{
    // -------------------- fields --------------------
    
    protected String key_;
    protected com.sap.xscript.data.EnumValue value_;
    
    // -------------------- methods --------------------
    
public String getKey() {
    return key_;
}

public com.sap.xscript.data.EnumValue getValue() {
    return value_;
}

public void setKey(String value) {
    key_ = value;
}

/**
 * Only changes this entry; the entry keeps no reference to its map.
 */
public void setValue(com.sap.xscript.data.EnumValue value) {
    value_ = value;
}
}
