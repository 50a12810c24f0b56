package com.sap.xscript.core;

public abstract class BooleanFunction
    {
    /**
     * Returns the corresponding string for a boolean value.
     *
     * @category Conversion
     */
    public static String toString(boolean value)
        {
        // Text comes entirely from SchemaFormat.formatBoolean; nothing is added here.
        return SchemaFormat.formatBoolean(value);
        }
    }
