package com.sap.xscript.core;

/**
 * Signed byte helpers; abs throws rather than wrapping around.
 */
public abstract class ByteMath
    {
    /**
     * Returns the absolute value of the given value.
     *
     * The result of the method is the value if the value is non-negative, or if the value is negative
     * the result is the negation of the value.
     *
     * <math>|x| = <branch>
     *     <case><condition>x>0</condition><result>x</result></case>
     *     <case><condition>x=0</condition><result>0</result></case>
     *     <case><condition>x<0</condition><result>-x</result></case>
     * </branch></math>
     *
     * <code>ByteMath.abs(0) == 0</code>
     * <code>ByteMath.abs(1) == 1</code>
     * <code>ByteMath.abs(-1) == 1</code>
     *
     * If the value is ByteConstant:MIN_VALUE and the result would be greater than ByteConstant:MAX_VALUE, an OverflowException
     * is thrown.
     *
     * @category Misc
     *
     * @see OverflowException
     */
    public static byte abs(byte x)
        {
        // Only -128 fails: -x is computed as the int 128, which check rejects with
        // OverflowException.
        return (x < 0) ? ByteOperator.check(-x) : x;
        }

    /**
     * Returns the greater of the two values.
     *
     * The result of the method is the first value if the value is equal or larger than the other value, else
     * the result is the other value.
     *
     * <math>y = <branch>
     *     <case><condition>x>=y</condition><result>x</result></case>
     *     <case><condition>x < y</condition><result>y</result></case>
     * </branch></math>
     *
     * <code>ByteMath.max(-1,0) == 0</code>
     * <code>ByteMath.max(7,8) == 8</code>
     * <code>ByteMath.max(0,0) == 0</code>
     *
     * @category Misc
     */
    public static byte max(byte x, byte y)
        {
        // The comparison is signed, so (byte)0x80 is the smallest value. On a tie, x is returned.
        return (y > x) ? y : x;
        }

    /**
     * Returns the smaller of the two values.
     *
     * The result of the method is the first value if the value is equal or smaller than the other value, else
     * the result is the other value.
     *
     * <math>y = <branch>
     *     <case><condition>x>y</condition><result>y</result></case>
     *     <case><condition>x&#x2264;y</condition><result>x</result></case>
     * </branch></math>
     *
     * <code>ByteMath.min(-1,0) == -1</code>
     * <code>ByteMath.min(7,8) == 7</code>
     * <code>ByteMath.min(0,0) == 0</code>
     *
     * @category Misc
     */
    public static byte min(byte x, byte y)
        {
        return (y < x) ? y : x;
        }

    /**
     * Returns the sign of the given value.
     *
     * <math>sign =
     *     <branch>
     *         <case><condition>x&gt;0</condition><result>1</result></case>
     *         <case><condition>x=0</condition><result>0</result></case>
     *         <case><condition>x&lt;0</condition><result>-1</result></case>
     *     </branch>
     * </math>
     *
     * @category Misc
     */
    public static int sign(byte x)
        {
        // Returns an int, not a byte, so the result is -1, 0 or 1 directly.
        return (x < 0) ? (-1) : (x == 0) ? 0 : 1;
        }
    }
