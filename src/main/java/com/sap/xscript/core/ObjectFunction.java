/*
 * Null-safe text of any object, matching NullableObject.toString.
 */
package com.sap.xscript.core;

public abstract class ObjectFunction
{
    /**
     * The value's text, or "null" for null.
     */
    public static String toString(Object value)
    {
        return (value == null) ? "null" : value.toString();
    }
}
