/*
 * Holds one key and EnumType value pair, as built by EnumTypeMap.entries.
 */
package com.sap.xscript.data;

public class EnumTypeMap_Entry
{
    // -------------------- fields --------------------
    
    protected String key_;
    protected com.sap.xscript.data.EnumType value_;
    
    // -------------------- methods --------------------
    
public String getKey() {
    return key_;
}

public com.sap.xscript.data.EnumType getValue() {
    return value_;
}

public void setKey(String value) {
    key_ = value;
}

/**
 * Only changes this entry; the entry keeps no reference to its map.
 */
public void setValue(com.sap.xscript.data.EnumType value) {
    value_ = value;
}
}
