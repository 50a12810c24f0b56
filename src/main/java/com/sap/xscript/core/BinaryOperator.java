package com.sap.xscript.core;

/**
 * Orders byte arrays lexicographically on signed bytes, then by length.
 */
public abstract class BinaryOperator
    {
    /**
     * Compares two binary values byte by byte using signed bytes; if one
     * is a prefix of the other, the shorter one comes first.
     */
    public static int compare(byte[] left, byte[] right)
        {
        int leftLength = left.length;
        int rightLength = right.length;
        // Only the common prefix is compared byte by byte.
        int i = IntMath.min(leftLength,rightLength);
        for (int index = 0; index < i; index++)
            {
            byte a = left[index];
            byte b = right[index];
            // Bytes are signed, so 0x80 is -128 and sorts before 0x01. The difference lies between
            // -255 and 255, so callers test only its sign.
            int diff = a - b;
            if (diff != 0)
                {
                return diff;
                }
            }
        // When the prefixes are equal, the result falls back to length, so the empty value comes
        // before every other value.
        int diff = leftLength - rightLength;
        return diff;
        }

    /**
     * Returns true if the two binary values are equal.  This method
     * is equivalent to using "=" in most script languages.
     *
     * The values are equal if they have the same length, and the byte
     * in each position of the values is equal.  They are not equal if
     * the values have different lengths, or if some byte in an
     * equivalent position is not the same.
     *
     * The empty value is therefore equal to itself.
     *
     * @category Comparison
     */
    public static boolean equal(byte[] left, byte[] right)
        {
        // The length check avoids the byte loop. With equal lengths, compare returns 0 only when
        // every byte matches.
        if (left.length != right.length)
            {
            return false;
            }
        return compare(left,right) == 0;
        }

    /**
     * Returns true if the left value comes after or is equal to the
     * right value in the total ordering of binary values.  This method
     * is equivalent to using ">=" in most script languages.
     *
     * @category Ordering
     */
    public static boolean greaterEqual(byte[] left, byte[] right)
        {
        return compare(left,right) >= 0;
        }

    /**
     * Returns true if the left value comes after the right value in
     * the total ordering of binary values.  This method is equivalent
     * to using ">" in most script languages.
     *
     * @category Ordering
     */
    public static boolean greaterThan(byte[] left, byte[] right)
        {
        return compare(left,right) > 0;
        }

    /**
     * Returns true if the left value comes before or is equal to the
     * right value in the total ordering of binary values.  This method
     * is equivalent to the "<=" operator in most script languages.
     *
     * @category Ordering
     */
    public static boolean lessEqual(byte[] left, byte[] right)
        {
        return compare(left,right) <= 0;
        }

    /**
     * Returns true if the left value comes before the right value in
     * the total ordering of binary values.  This method is equivalent
     * to the "<" operator in most script languages.
     *
     * @category Ordering
     */
    public static boolean lessThan(byte[] left, byte[] right)
        {
        return compare(left,right) < 0;
        }

    /**
     * Returns true if the two binary values are not equal.  This
     * method is equivalent to using "!=" in most script languages.
     *
     * The values are not equal if they have different lengths, or if
     * some byte in an equivalent position is not the same.  They are
     * equal if they have the same length, and the byte in each
     * position of the values is equal.
     *
     * @category Comparison
     */
    public static boolean notEqual(byte[] left, byte[] right)
        {
        // Mirror of equal: differing lengths are unequal without scanning bytes.
        if (left.length != right.length)
            {
            return true;
            }
        return compare(left,right) != 0;
        }
    }
