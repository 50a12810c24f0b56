/*
 * Converts between byte arrays and base64 text in both the standard alphabet (using '+' and '/')
 * and the URL-safe one (using '-' and '_'). Formatting packs each three-byte group into a 24-bit
 * number and splits it into four 6-bit indexes that getIntAsChar maps to characters. Parsing
 * reverses this with getCharAsInt, weighting four characters by powers of 64. A trailing group of
 * one or two bytes yields two or three characters, with '=' padding added only on request, and
 * parse accepts text with or without that padding. Malformed input raises the exception built by
 * badFormat.
 */
package com.sap.xscript.core;

public abstract class Base64Binary
    {
    private static FormatException badFormat(String string)
        {
        return FormatException.badFormat("base64Binary",string);
        }

    /**
     * Formats the value as base64 text without padding, using the standard alphabet.
     */
    public static String format(byte[] value)
        {
        return formatPadSafe(value,false,false);
        }

    /**
     * Formats the value as base64 text.  If pad is true, '=' padding is
     * appended; if safe is true, '-' and '_' are used instead of '+' and '/'.
     */
    public static String formatPadSafe(byte[] value, boolean pad, boolean safe)
        {
        int length = value.length;
        CharBuffer buffer = new CharBuffer(length * 4 / 3 + 1);
        for (int index = 0; index < length; index += 3)
            {
            // A full group remains when at least three bytes are left from index; otherwise the
            // branches below handle a final two-byte or one-byte tail.
            if (index < length - 2)
                {
                int x1 = ByteFunction.toUnsigned(value[index]);
                int x2 = ByteFunction.toUnsigned(value[index + 1]);
                int x3 = ByteFunction.toUnsigned(value[index + 2]);
                // Worked example: bytes 77, 97, 110 give 77*65536 + 97*256 + 110 = 5071214, whose
                // base-64 digits from the top are 19, 22, 5, 46, formatted as "TWFu".
                int digits = x1 * 65536 + x2 * 256 + x3;
                int i3 = digits % 64;
                digits /= 64;
                int i2 = digits % 64;
                digits /= 64;
                int i1 = digits % 64;
                digits /= 64;
                // After three divisions by 64 what is left is x1 / 4, at most 63, so every index
                // passed to getIntAsChar stays in 0..63.
                int i0 = digits;
                char c0 = getIntAsChar(i0,safe);
                char c1 = getIntAsChar(i1,safe);
                char c2 = getIntAsChar(i2,safe);
                char c3 = getIntAsChar(i3,safe);
                buffer.add(c0);
                buffer.add(c1);
                buffer.add(c2);
                buffer.add(c3);
                }
            else if (index < length - 1)
                {
                // There are 2 bytes to be formatted.
                int x1 = ByteFunction.toUnsigned(value[index]);
                int x2 = ByteFunction.toUnsigned(value[index + 1]);
                int digits = x1 * 65536 + x2 * 256;
                // The 16 bits fill the top of a 24-bit group, so this first division drops the
                // fourth sextet, which would always be zero, and only three characters are
                // written.
                digits /= 64;
                int i2 = digits % 64;
                digits /= 64;
                int i1 = digits % 64;
                digits /= 64;
                int i0 = digits;
                char c0 = getIntAsChar(i0,safe);
                char c1 = getIntAsChar(i1,safe);
                char c2 = getIntAsChar(i2,safe);
                buffer.add(c0);
                buffer.add(c1);
                buffer.add(c2);
                if (pad)
                    {
                    buffer.add('=');
                    }
                // Leaving here ends the loop, since a two-byte tail can only be the last group.
                break;
                }
            else 
                {
                // There is only one byte left over.
                int x1 = ByteFunction.toUnsigned(value[index]);
                int digits = x1 * 65536;
                // Dividing by 4096 discards the two all-zero low sextets and leaves 12 bits for
                // two characters; with padding on, the group still totals four characters.
                digits /= 64 * 64;
                int i1 = digits % 64;
                digits /= 64;
                int i0 = digits;
                char c0 = getIntAsChar(i0,safe);
                char c1 = getIntAsChar(i1,safe);
                buffer.add(c0);
                buffer.add(c1);
                if (pad)
                    {
                    buffer.add('=');
                    buffer.add('=');
                    }
                }
            }
        return buffer.toString();
        }

    /**
     * Returns the 6-bit value of a base64 character, accepting both the
     * standard and the URL-safe alphabet.
     */
    public static int getCharAsInt(char c)
        {
        // Both alphabets share the values 0..61 as 'A'-'Z', 'a'-'z' and '0'-'9' and differ only at
        // 62 and 63, so either spelling of those two is accepted.
        if ((c >= 'A') && (c <= 'Z'))
            {
            return c - 'A';
            }
        if ((c >= 'a') && (c <= 'z'))
            {
            return c - 'a' + 26;
            }
        if ((c >= '0') && (c <= '9'))
            {
            return c - '0' + 52;
            }
        if ((c == '+') || (c == '-'))
            {
            return 62;
            }
        if ((c == '/') || (c == '_'))
            {
            return 63;
            }
        // Printable ASCII characters appear literally in the message, while controls, space and
        // non-ASCII characters are shown in the form from CharFunction.unicodePlus. '=' also lands
        // here, so padding has to be caught by parse before this is called.
        if ((c > ' ') && (c < 127))
            {
            throw badFormat("char: " + CharFunction.toString(c));
            }
        throw badFormat("char: " + CharFunction.unicodePlus(c));
        }

    /**
     * Returns the base64 character for a 6-bit value.
     */
    public static char getIntAsChar(int i, boolean safe)
        {
        // The caller must pass 0..63; the ranges are tested in ascending order, so each test
        // implies the lower bound of its range.
        if (i < 26)
            {
            return (char)('A' + i);
            }
        if (i < 52)
            {
            return (char)(('a' + i) - 26);
            }
        if (i < 62)
            {
            return (char)(('0' + i) - 52);
            }
        if (i == 62)
            {
            return safe ? '-' : '+';
            }
        return safe ? '_' : '/';
        }

    /**
     * Parses base64 text, with or without padding, in either alphabet.
     */
    public static byte[] parse(String string)
        {
        int length = string.length();
        // A length of 4n+1 leaves a lone character holding only 6 bits, too few for a byte;
        // lengths of 4n+2 and 4n+3 are read as unpadded tails.
        if (length % 4 == 1)
            {
            throw badFormat("length: " + IntFunction.toString(length));
            }
        ByteBuffer buffer = new ByteBuffer((length * 3) / 4);
        for (int index = 0; index < length; index += 4)
            {
            char c0 = string.charAt(index);
            char c1 = string.charAt(index + 1);
            // Positions past the end read as '=', so unpadded and padded tails take the same
            // branch.
            char c2 = (index + 2 < length) ? string.charAt(index + 2) : '=';
            char c3 = (index + 3 < length) ? string.charAt(index + 3) : '=';
            if (c2 == '=')
                {
                if (c3 != '=')
                    {
                    throw badFormat(string);
                    }
                else 
                    {
                    // Two characters encode a single byte.
                    int digits = getCharAsInt(c0) * 262144 + getCharAsInt(c1) * 4096;
                    byte b0 = (byte)(digits / 65536);
                    buffer.add(b0);
                    }
                }
            // Condition: c2 != '='
            else if (c3 == '=')
                {
                // Three characters encode two bytes.
                int digits = getCharAsInt(c0) * 262144 + getCharAsInt(c1) * 4096 + getCharAsInt(c2) * 64;
                // Dropping the lowest 8 bits, which a fourth character would have filled, leaves
                // the two data bytes as a 16-bit value.
                digits /= 256;
                byte b1 = (byte)(digits % 256);
                byte b0 = (byte)(digits / 256);
                buffer.add(b0);
                buffer.add(b1);
                }
            else 
                {
                // Four characters encode three bytes.
                int digits = getCharAsInt(c0) * 262144 + getCharAsInt(c1) * 4096 + getCharAsInt(c2) * 64 + getCharAsInt(c3);
                // Bytes are split off lowest first but added highest first, which restores input
                // order; the (byte) casts wrap 128..255 to negative values.
                byte b2 = (byte)(digits % 256);
                digits /= 256;
                byte b1 = (byte)(digits % 256);
                digits /= 256;
                byte b0 = (byte)(digits);
                buffer.add(b0);
                buffer.add(b1);
                buffer.add(b2);
                }
            }
        return buffer.toBinary();
        }
    }
