/*
 * Every call to compare throws, so a sort that reaches this comparer fails as soon as it has two
 * elements to order.
 */
package com.sap.xscript.core;

/**
 * The comparer of a list that was given none: no order is defined, so comparing throws
 * UndefinedException.
 */
class UndefinedComparer extends Comparer
{
    @Override
    public int compare(Object left, Object right)
    {
        throw new UndefinedException();
    }
}
