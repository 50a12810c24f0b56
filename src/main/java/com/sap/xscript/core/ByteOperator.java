package com.sap.xscript.core;

/**
 * Checked byte arithmetic: operands widen to int, and check throws OverflowException instead of
 * letting the cast wrap.
 */
public abstract class ByteOperator
    {
    /**
     * The addition operator.
     *
     * Returns the sum of the two given values:
     *
     * <code>ByteOperator.add(30,12) == 42</code>
     * <code>ByteOperator.add(-5,9) == 4</code>
     *
     * If the result does not fit in a byte, an OverflowException is thrown.
     *
     * @see OverflowException
     */
    public static byte add(byte left, byte right)
        {
        // The sum is computed as an int, so 100 + 100 is 200 and throws rather than wrapping to
        // -56.
        return check((left + right));
        }

    /**
     * Checks whether the int value can be held as a byte.
     *
     * Returns the value, if the value is within the allowed limits.
     * Else, it throws an OverflowException.
     */
    static byte check(int value)
        {
        // The byte constants widen to -128 and 127 for this int comparison.
        if (value < ByteConstant.MIN_VALUE || value > ByteConstant.MAX_VALUE)
            {
            throw new OverflowException();
            }
        // Within range, the cast keeps the value unchanged.
        return (byte)value;
        }

    /**
     * Returns -1, 0 or 1 when the left value is less than, equal to or
     * greater than the right value.
     */
    public static int compare(byte left, byte right)
        {
        // Always -1, 0 or 1, unlike BinaryOperator.compare.
        return (left < right) ? (-1) : (left == right) ? 0 : 1;
        }

    /**
     * The division operator.
     *
     * Returns the quotient of the two given values, rounded toward zero:
     *
     * <code>ByteOperator.divide(42,3) == 14</code>
     * <code>ByteOperator.divide(9,-2) == -4</code>
     * <code>ByteOperator.divide(5,2) == 2</code>
     *
     * If the right value is zero, an InfinityException is thrown.
     * If the result does not fit in a byte, an OverflowException is thrown:
     *
     * <code>ByteOperator.divide(ByteConstant:MIN_VALUE, -1) throws OverflowException</code>
     *
     * @see OverflowException
     * @see InfinityException
     */
    public static byte divide(byte left, byte right)
        {
        // A division by zero would cause an arithmetic exception.
        if (right == 0)
            {
            throw new InfinityException();
            }
        // Only -128 / -1 gives 128, which overflows; int division truncates toward zero.
        return check((left / right));
        }

    /**
     * Returns true if the left value equals the right value.
     *
     * @category Comparison
     */
    public static boolean equal(byte left, byte right)
        {
        return left == right;
        }

    /**
     * This is the functional form of the greater-than-equal operator (>=).
     *
     * Returns true if the left value is equal to or greater than the right value.
     *
     * @category Comparison
     */
    public static boolean greaterEqual(byte left, byte right)
        {
        return left >= right;
        }

    /**
     * This is the functional form of the greater-than operator (>).
     *
     * Returns true if the left value is greater than the right value.
     *
     * @category Comparison
     */
    public static boolean greaterThan(byte left, byte right)
        {
        return left > right;
        }

    /**
     * This is the functional form of the less-than-equal operator (<=).
     *
     * Returns true if the left value is equal to or less than the right value.
     *
     * @category Comparison
     */
    public static boolean lessEqual(byte left, byte right)
        {
        return left <= right;
        }

    /**
     * This is the functional form of the less-than operator (<).
     *
     * Returns true if the left value is less than the right value.
     *
     * @category Comparison
     */
    public static boolean lessThan(byte left, byte right)
        {
        return left < right;
        }

    /**
     * The multiplication operator.
     *
     * Returns the product of the two given values:
     *
     * <code>ByteOperator.multiply(5,6) == 30</code>
     * <code>ByteOperator.multiply(-9,3) == -27</code>
     *
     * If the result does not fit in a byte, an OverflowException is thrown.
     *
     * @see OverflowException
     */
    public static byte multiply(byte left, byte right)
        {
        // Products range from -16256 to 16384 and fit in an int; 16 * 8 = 128 throws.
        return check(left * right);
        }

    /**
     * The unary minus operator.
     *
     * Negating ByteConstant:MIN_VALUE throws an OverflowException.
     */
    public static byte negate(byte value)
        {
        // Only -128 overflows, since 128 does not fit.
        return check((-value));
        }

    /**
     * Returns true if the two values are not equal.
     *
     * @category Comparison
     */
    public static boolean notEqual(byte left, byte right)
        {
        return left != right;
        }

    /**
     * The remainder operator.
     *
     * The result, if not zero, has the sign of the left value:
     *
     * <code>ByteOperator.remainder(-3, 2) == -1</code>
     * <code>ByteOperator.remainder(6, 3) == 0</code>
     */
    public static byte remainder(byte left, byte right)
        {
        // The result is smaller in magnitude than right, so check never throws here. A right of 0
        // has no InfinityException check and raises Java's ArithmeticException.
        return check((left % right));
        }

    /**
     * The subtraction operator.
     *
     * Returns the difference of the two given values:
     *
     * <code>ByteOperator.subtract(42,3) == 39</code>
     * <code>ByteOperator.subtract(3,-2) == 5</code>
     * <code>ByteOperator.subtract(-5,4) == -9</code>
     *
     * If the result does not fit in a byte, an OverflowException is thrown.
     *
     * @see OverflowException
     */
    public static byte subtract(byte left, byte right)
        {
        // The difference ranges from -255 to 255 before the check; 3 - (-2) is 5.
        return check((left - right));
        }
    }
