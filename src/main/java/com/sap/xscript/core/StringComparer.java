/*
 * One shared comparer, reached through getIgnoreCase, orders objects by comparing their toString
 * text without regard to case; the private constructor keeps that instance the only one.
 */
package com.sap.xscript.core;

/**
 * Orders elements by their text (toString, e.g. of a StringValue), nulls first.
 */
public class StringComparer extends Comparer
{
    private static final StringComparer ignoreCase_ = new StringComparer();

    private StringComparer()
    {
    }

    /**
     * The comparer that ignores case.
     */
    public static Comparer getIgnoreCase()
    {
        return ignoreCase_;
    }

    @Override
    public int compare(Object left, Object right)
    {
        if (left == null || right == null)
        {
            // Null sorts before anything else: (null, x) gives -1, (x, null) gives 1 and (null,
            // null) gives 0.
            return (left == null) ? ((right == null) ? 0 : -1) : 1;
        }
        int c = left.toString().compareToIgnoreCase(right.toString());
        return (c < 0) ? -1 : (c == 0) ? 0 : 1;
    }
}
