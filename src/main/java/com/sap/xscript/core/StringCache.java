/*
 * The table is filled once during class initialisation, so it is complete before any caller can
 * read it; index it only with chars below 256.
 */
package com.sap.xscript.core;

/**
 * One-character strings for the chars 0 to 255, shared instead of created anew.
 */
public abstract class StringCache
{
    public static final String[] CHAR_VALUES = charValues();

    private static String[] charValues()
    {
        String[] values = new String[256];
        for (int c = 0; c < 256; c++)
        {
            values[c] = String.valueOf((char) c);
        }
        return values;
    }
}
