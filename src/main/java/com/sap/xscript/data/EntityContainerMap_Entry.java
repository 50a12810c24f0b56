package com.sap.xscript.data;

/**
 * Represents a key-value pair for strongly typed dynamic mapping between string keys and entity container instances.
 * 
 */
public class EntityContainerMap_Entry {
    /**
     * Gets the key of the key-value pair.
     */
    public String getKey() {
        return key_;
    }

    /**
     * Gets the value of the key-value pair.
     */
    public EntityContainer getValue() {
        // Both fields stay null until their setters are called.
        return value_;
    }

    /**
     * Sets the key of the key-value pair.
     */
    public void setKey(String value) {
        key_ = value;
    }

    /**
     * Sets the value of the key-value pair.
     */
    public void setValue(EntityContainer value) {
        value_ = value;
    }

    protected String key_;
    protected EntityContainer value_;
}
