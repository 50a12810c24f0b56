/*
 * No-op sinks that take a value and drop it, making an unused result explicit at the call site.
 */
package com.sap.xscript.core;

/**
 * Marks a value as deliberately unused: the calls do nothing.
 */
public abstract class Ignore
{
    public static void valueOf_byte(byte value)
    {
    }

    public static void valueOf_char(char value)
    {
    }

    public static void valueOf_int(int value)
    {
    }

    public static void valueOf_object(Object value)
    {
    }

    public static void valueOf_string(String value)
    {
    }
}
