package com.sap.xscript.core;

public abstract class BinaryFunction
    {
    /**
     * Returns the result of comparing the specified value with the
     * given other value using signed bytes.  The result is positive
     * when the value comes after the other value, zero when the
     * values are equal, and negative when the value comes before the
     * other value.
     *
     * If the values have different lengths, and the shorter value is
     * a prefix of the longer value, then the shorter value is
     * considered to come before the longer value.
     *
     * @category Ordering
     */
    public static int compareTo(byte[] value, byte[] other)
        {
        // The result is a raw byte or length difference, not only -1, 0 or 1.
        return BinaryOperator.compare(value,other);
        }

    /**
     * Returns the hash code of the specified value.
     */
    public static int hashCode(byte[] value)
        {
        return PearsonHashing.hashBinary(value);
        }

    /**
     * Returns the slice of the specified value from the given start
     * to the end.  A negative start is relative to the end of the
     * value, where -length is the start of the value, -1 is the last
     * byte, and so on.  This method is safe, and indexes that are out
     * of range are limited to the bounds of the value.
     *
     * @category Slicing
     *
     * @see #slice(byte[] value, int start, int end)
     */
    public static byte[] slice(byte[] value, int start)
        {
        // Integer.MAX_VALUE is clamped to the length, so this runs to the end and always returns a
        // new array.
        return slice(value,start,Integer.MAX_VALUE);
        }

    /**
     * Returns the slice of the specified value from the given start
     * up to but not including the end.  Negative indexes are
     * relative to the end of the value, where -length is the
     * beginning of the value, -1 is the last byte, -2 second to
     * last, and so on.  The value convention for start is {index} <=
     * start, and the convention for end is {index} < end.  This
     * method is safe, and indexes that are out of range are limited
     * to the bounds of the value.
     *
     * @category Slicing
     *
     * @see #slice(byte[] value, int start)
     */
    public static byte[] slice(byte[] value, int start, int end)
        {
        int length = value.length;
        // Negative indexes count from the end, then clamp to 0..length: for length 5, start -2
        // gives 3, -9 gives 0 and 7 gives 5.
        int from = IntMath.min(length,IntMath.max(0,(start < 0) ? length + start : start));
        int to = IntMath.min(length,IntMath.max(0,(end < 0) ? length + end : end));
        // Empty or reversed ranges return a new empty array.
        if (to <= from)
            {
            return new byte[0];
            }
        // Only the exact arguments 0 and length return the input itself, so writes to that result
        // change the input.
        if ((start == 0) && (end == value.length))
            {
            return value;
            }
        length = to - from;
        byte[] result = new byte[length];
        System.arraycopy(value,from,result,0,length);
        return result;
        }

    /**
     * Returns a string built by treating each byte of the specified
     * value as a character independent of format information.  In
     * particular, any byte value from 0x00 to 0xff is mapped to the
     * character with the same unicode value, also from 0x00 to 0xff.
     *
     * @category Conversion
     */
    public static String toString(byte[] value)
        {
        int length = value.length;
        CharBuffer buffer = new CharBuffer(length);
        for (int index = 0; index < length; index += 1)
            {
            // Without toUnsigned, byte -1 would become U+FFFF instead of U+00FF.
            buffer.add((char)ByteFunction.toUnsigned(value[index]));
            }
        return buffer.toString();
        }
    }
