/*
 * Converts byte arrays to and from hexadecimal text: format emits two upper-case digits per byte,
 * and parse reads them back in either case.
 */
package com.sap.xscript.core;

/**
 * Hexadecimal text of binary values (upper-case digits), the counterpart of Base64Binary.
 */
public abstract class Base16Binary
{
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String format(byte[] value)
    {
        char[] text = new char[value.length * 2];
        for (int i = 0; i < value.length; i++)
        {
            // Masking after the shift drops the sign bits of a negative byte, so (byte) 0xAB gives
            // the digits A and B.
            text[2 * i] = DIGITS[(value[i] >> 4) & 15];
            text[2 * i + 1] = DIGITS[value[i] & 15];
        }
        return new String(text);
    }

    /**
     * The hex digit of a value from 0 to 15.
     */
    public static char getIntAsChar(int value)
    {
        return DIGITS[value];
    }

    /**
     * Reads hex digits of either case, two a byte; other text throws FormatException.
     */
    public static byte[] parse(String text)
    {
        int n = text.length();
        // An odd length cannot split into byte pairs, so "ABC" is rejected before any digit is
        // read.
        if (n % 2 != 0)
        {
            throw FormatException.badFormat("hexBinary", text);
        }
        byte[] value = new byte[n / 2];
        for (int i = 0; i < n; i += 2)
        {
            int h = Character.digit(text.charAt(i), 16);
            int l = Character.digit(text.charAt(i + 1), 16);
            // Character.digit also accepts non-ASCII digits and full-width letters; every such
            // char is above 'f', so this test keeps only ASCII hex.
            if (h == -1 || l == -1 || text.charAt(i) > 'f' || text.charAt(i + 1) > 'f')
            {
                throw FormatException.badFormat("hexBinary", text);
            }
            value[i / 2] = (byte) (h * 16 + l);
        }
        return value;
    }
}
