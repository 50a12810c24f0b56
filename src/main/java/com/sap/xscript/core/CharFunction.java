/*
 * Character helpers for ASCII digit tests and the text forms of a char.
 */
package com.sap.xscript.core;

public abstract class CharFunction
{
    /**
     * Only the ASCII digits '0' to '9'.
     */
    public static boolean isDigit(char value)
    {
        return value >= '0' && value <= '9';
    }

    public static String toString(char value)
    {
        return String.valueOf(value);
    }

    /**
     * The Unicode notation of the character, e.g. "U+001F".
     */
    public static String unicodePlus(char value)
    {
        // A char is 16 bits, so the four nibbles from bit 12 down always give exactly four digits:
        // 0x1F gives 0, 0, 1 and F.
        return CharBuffer.append2("U+", new String(new char[] {Base16Binary.getIntAsChar((value >> 12) & 15),
            Base16Binary.getIntAsChar((value >> 8) & 15), Base16Binary.getIntAsChar((value >> 4) & 15),
            Base16Binary.getIntAsChar(value & 15)}));
    }
}
