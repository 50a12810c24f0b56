/*
 * Static string helpers, most of them one java.lang.String call each. The percent coding pair and
 * toJSON do their own character work. The percent pair works on UTF-8 bytes rather than chars.
 * Both toJSON and percentEncode build their output in a StringBuilder and take hex digits from
 * Base16Binary.getIntAsChar.
 */
package com.sap.xscript.core;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers. Arguments are not null. Searches and replacements work on literal text, not on
 * patterns.
 */
public abstract class StringFunction
{
    /**
     * Returns the text after the first occurrence of the separator, or "" if it does not occur.
     */
    public static String afterFirst(String value, String separator)
    {
        int i = value.indexOf(separator);
        // The result starts just past the separator: afterFirst("a=b=c", "=") finds index 1 and
        // returns "b=c".
        return (i == -1) ? "" : value.substring(i + separator.length());
    }

    /**
     * Returns the text before the first occurrence of the separator, or the whole value if it does
     * not occur.
     */
    public static String beforeFirst(String value, String separator)
    {
        int i = value.indexOf(separator);
        // The separator itself is dropped: beforeFirst("a=b=c", "=") gives "a".
        return (i == -1) ? value : value.substring(0, i);
    }

    /**
     * Returns the text before the last occurrence of the separator, or the whole value if it does
     * not occur: "NS.Product" gives "NS".
     */
    public static String beforeLast(String value, String separator)
    {
        int i = value.lastIndexOf(separator);
        return (i == -1) ? value : value.substring(0, i);
    }

    /**
     * Ordinal comparison of the UTF-16 code units: negative, zero or positive.
     */
    public static int compareTo(String left, String right)
    {
        return left.compareTo(right);
    }

    public static boolean endsWith(String value, String suffix)
    {
        return value.endsWith(suffix);
    }

    public static int hashCode(String value)
    {
        return value.hashCode();
    }

    public static int indexOf(String value, String search)
    {
        return value.indexOf(search);
    }

    public static int indexOf(String value, String search, int start)
    {
        return value.indexOf(search, start);
    }

    public static int lastIndexOf(String value, String search)
    {
        return value.lastIndexOf(search);
    }

    /**
     * Appends spaces until the text is at least the given length.
     */
    public static String padRight(String value, int length)
    {
        // Starts from the value itself, so a text already at or over the length comes back
        // unchanged; padRight("ab", 4) gives "ab" followed by two spaces.
        StringBuilder b = new StringBuilder(value);
        while (b.length() < length)
        {
            b.append(' ');
        }
        return b.toString();
    }

    /**
     * Decodes %XX escapes as UTF-8 bytes; "+" stays "+". A malformed escape throws FormatException.
     */
    public static String percentDecode(String value)
    {
        // Text without any percent sign is returned as the same object, with no decoding and no
        // check.
        if (value.indexOf('%') == -1)
        {
            return value;
        }
        // Bytes are collected rather than chars because one encoded character may span several
        // escapes, which only form a character once all its bytes are decoded together.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(value.length());
        int n = value.length();
        for (int i = 0; i < n; i++)
        {
            char c = value.charAt(i);
            if (c == '%')
            {
                // Both hex digits must exist and be valid: i + 2 < n ensures two chars follow, h
                // is -1 when they do not, and l then stays -1 too, so the one test on l catches a
                // short tail, a bad first digit or a bad second digit.
                int h = (i + 2 < n) ? Character.digit(value.charAt(i + 1), 16) : -1;
                int l = (h == -1) ? -1 : Character.digit(value.charAt(i + 2), 16);
                if (l == -1)
                {
                    throw FormatException.badFormat("percent-encoded text", value);
                }
                // Two escapes for the bytes 0xC3 and 0xA9 write those two bytes one after the
                // other, and the final UTF-8 decode joins them into one character; i += 2 skips
                // the two digits just used.
                bytes.write(h * 16 + l);
                i += 2;
            }
            else if (c < 0x80)
            {
                // An ASCII char is its own UTF-8 byte.
                bytes.write(c);
            }
            else
            {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                // A high surrogate with a char after it is encoded as a pair with that char, so a
                // supplementary character becomes its four UTF-8 bytes; the extra i++ skips the
                // second half.
                if (Character.isHighSurrogate(c) && i + 1 < n)
                {
                    b = value.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                bytes.write(b, 0, b.length);
            }
        }
        // Decoding the whole buffer at once lets the bytes from escapes and from literal chars
        // join into characters in one step.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Percent-encodes the UTF-8 bytes of the text, keeping A-Z a-z 0-9 and - _ . ! ~ * ' ( ) as
     * they are (the apostrophe stays literal, URL literals double it afterwards).
     */
    public static String percentEncode(String value)
    {
        // Works byte by byte over the UTF-8 form, so a non-ASCII char gives one escape per byte: a
        // two-byte char such as é becomes two %XX escapes.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        StringBuilder b = new StringBuilder(bytes.length + 8);
        for (byte x : bytes)
        {
            // Masking with 0xff turns the signed byte into 0 to 255; without it the bytes of
            // non-ASCII chars would be negative and could not be split into two hex digits.
            int c = x & 0xff;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || "-_.!~*'()".indexOf(c) != -1)
            {
                b.append((char) c);
            }
            else
            {
                // The high nibble (c >> 4) and the low nibble (c & 15) each become one hex digit:
                // a space, 32, gives % followed by the digits for 2 and 0.
                b.append('%').append(Base16Binary.getIntAsChar(c >> 4)).append(Base16Binary.getIntAsChar(c & 15));
            }
        }
        return b.toString();
    }

    /**
     * Returns the text repeated count times ("" for a count of 0 or less).
     */
    public static String repeat(String value, int count)
    {
        // A count of 0 or less skips the loop and leaves the builder empty.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            b.append(value);
        }
        return b.toString();
    }

    /**
     * Replaces every occurrence of the literal text.
     */
    public static String replace(String value, String search, String replacement)
    {
        // String.replace takes the search text literally and replaces every match, so regex
        // characters such as "." or "$" in search or replacement have no special meaning.
        return value.replace(search, replacement);
    }

    /**
     * Replaces every occurrence of the literal text.
     */
    public static String replaceAll(String value, String search, String replacement)
    {
        // Same as replace: String.replaceAll would read the search as a regular expression, so
        // String.replace is called instead.
        return value.replace(search, replacement);
    }

    public static boolean startsWith(String value, String prefix)
    {
        return value.startsWith(prefix);
    }

    public static String substring(String value, int start)
    {
        return value.substring(start);
    }

    public static String substring(String value, int start, int end)
    {
        return value.substring(start, end);
    }

    /**
     * UTF-8 bytes of the text.
     */
    public static byte[] toBinary(String value)
    {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The single character of a one-character text; any other length throws FormatException.
     */
    public static char toChar(String value)
    {
        if (value.length() != 1)
        {
            throw FormatException.badFormat("char", value);
        }
        return value.charAt(0);
    }

    /**
     * Returns the text as a JSON string literal: quoted, with quote, backslash and control
     * characters escaped.
     */
    public static String toJSON(String value)
    {
        // The capacity covers the text and its two quotes; escapes grow the builder further.
        StringBuilder b = new StringBuilder(value.length() + 2);
        b.append('"');
        int n = value.length();
        for (int i = 0; i < n; i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    // Any other control character below the space becomes a six-character escape:
                    // a backslash, the letter u, two zeros and its two hex nibbles, so char 1
                    // gives the digits 0 and 1 after "00".
                    if (c < ' ')
                    {
                        b.append("\\u00").append(Base16Binary.getIntAsChar(c >> 4)).append(Base16Binary.getIntAsChar(c & 15));
                    }
                    else
                    {
                        // Everything else, non-ASCII included, is copied as is; JSON allows such
                        // chars inside strings.
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    /**
     * Lower case independent of the default locale.
     */
    public static String toLowerCase(String value)
    {
        return value.toLowerCase(Locale.ROOT);
    }

    /**
     * Strips leading and trailing whitespace.
     */
    public static String trim(String value)
    {
        // String.trim removes every char up to and including the space at either end, so control
        // characters go as well.
        return value.trim();
    }
}
