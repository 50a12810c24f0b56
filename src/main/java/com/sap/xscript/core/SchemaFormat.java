/*
 * Formats and parses XML Schema primitive values as text. Parsing first checks the text against a
 * strict pattern and only then calls Java's own parsers, which accept more, such as surrounding
 * whitespace for doubles or non-ASCII digits for longs. The integer types share parseRange, which
 * adds a bounds check. Formatting defers to Java and to DoubleFunction and FloatFunction for the
 * number text.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Lexical forms of XML Schema (xs:) primitive values. Text that is not in the type's lexical
 * space, or a value out of the type's range, throws FormatException.
 */
public abstract class SchemaFormat
{
    /**
     * Optional sign, then ASCII digits only; no spaces and no decimal point.
     */
    private static final Pattern INTEGER = Pattern.compile("[+-]?[0-9]+");

    /**
     * Accepts "1", "1.", ".5" and "1.5e3", but not "." alone, "Infinity" or hex forms.
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][+-]?[0-9]+)?");

    public static String formatBoolean(boolean value)
    {
        return value ? "true" : "false";
    }

    public static String formatByte(byte value)
    {
        return Byte.toString(value);
    }

    /**
     * Plain decimal text without exponent.
     */
    public static String formatDecimal(BigDecimal value)
    {
        return value.toPlainString();
    }

    /**
     * "INF", "-INF" and "NaN" for the specials, else the shortest text that reads back.
     */
    public static String formatDouble(double value)
    {
        return DoubleFunction.toString(value);
    }

    public static String formatFloat(float value)
    {
        return FloatFunction.toString(value);
    }

    public static String formatInt(int value)
    {
        return Integer.toString(value);
    }

    public static String formatInteger(BigInteger value)
    {
        return value.toString();
    }

    public static String formatLong(long value)
    {
        return Long.toString(value);
    }

    public static String formatShort(short value)
    {
        return Short.toString(value);
    }

    /**
     * "true" or "1" give true, "false" or "0" give false.
     */
    public static boolean parseBoolean(String text)
    {
        // Only these four exact spellings match; "TRUE" or " true" fail.
        if ("true".equals(text) || "1".equals(text))
        {
            return true;
        }
        if ("false".equals(text) || "0".equals(text))
        {
            return false;
        }
        throw FormatException.badFormat("boolean", text);
    }

    public static byte parseByte(String text)
    {
        return (byte) parseRange(text, "byte", Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    /**
     * A decimal number with optional sign and fraction; an exponent is tolerated.
     */
    public static BigDecimal parseDecimal(String text)
    {
        if (text == null || !DECIMAL.matcher(text).matches())
        {
            throw FormatException.badFormat("decimal", text);
        }
        // An exponent is kept in the scale: "1.5e3" gives 1.5E+3, which formatDecimal prints as
        // "1500".
        return new BigDecimal(text.startsWith("+") ? text.substring(1) : text);
    }

    /**
     * Accepts "INF", "-INF", "NaN" and decimal or exponent forms.
     */
    public static double parseDouble(String text)
    {
        // The specials must match exactly, so "inf" or "-NaN" fall through to the pattern and
        // fail.
        if ("INF".equals(text) || "+INF".equals(text))
        {
            return Double.POSITIVE_INFINITY;
        }
        if ("-INF".equals(text))
        {
            return Double.NEGATIVE_INFINITY;
        }
        if ("NaN".equals(text))
        {
            return Double.NaN;
        }
        // The pattern blocks forms Double.parseDouble would take, such as "Infinity", hex floats
        // or a trailing "d".
        if (text == null || !DECIMAL.matcher(text).matches())
        {
            throw FormatException.badFormat("double", text);
        }
        // Magnitudes that are too large become infinity rather than failing: "1e400" gives INF.
        return Double.parseDouble(text);
    }

    public static float parseFloat(String text)
    {
        try
        {
            double d = parseDouble(text);
            // The narrowing cast sends values beyond float range to infinity, e.g. "1e39", and
            // rounds the rest to the nearest float.
            return (float) d;
        }
        catch (FormatException e)
        {
            // Rethrown so the message names float rather than double.
            throw FormatException.badFormat("float", text);
        }
    }

    public static int parseInt(String text)
    {
        return (int) parseRange(text, "int", Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static BigInteger parseInteger(String text)
    {
        if (text == null || !INTEGER.matcher(text).matches())
        {
            throw FormatException.badFormat("integer", text);
        }
        return new BigInteger(text.startsWith("+") ? text.substring(1) : text);
    }

    public static long parseLong(String text)
    {
        return parseRange(text, "long", Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public static short parseShort(String text)
    {
        return (short) parseRange(text, "short", Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /**
     * Returned as int because 255 does not fit a signed byte.
     */
    public static int parseUnsignedByte(String text)
    {
        return (int) parseRange(text, "unsignedByte", 0, 255);
    }

    /**
     * An int again, as 65535 exceeds short.
     */
    public static int parseUnsignedShort(String text)
    {
        return (int) parseRange(text, "unsignedShort", 0, 65535);
    }

    /**
     * An integer with optional sign and leading zeros, within [min, max].
     */
    private static long parseRange(String text, String type, long min, long max)
    {
        // A leading plus and leading zeros pass the pattern: "+007" gives 7.
        if (text == null || !INTEGER.matcher(text).matches())
        {
            throw FormatException.badFormat(type, text);
        }
        long value;
        try
        {
            // The pattern leaves only one way to fail here: more than a long holds, e.g.
            // "9223372036854775808".
            value = Long.parseLong(text);
        }
        catch (NumberFormatException e)
        {
            throw FormatException.badFormat(type, text);
        }
        // The narrower types cast only after this check, so parseByte("128") fails as "byte: 128"
        // instead of wrapping to -128.
        if (value < min || value > max)
        {
            throw FormatException.badFormat(type, text);
        }
        return value;
    }
}
