/*
 * Pluggable equality test that subclasses supply for the list searches.
 */
package com.sap.xscript.core;

/**
 * Decides whether two list elements are equal (indexOf and lastIndexOf of UntypedList).
 */
public abstract class Equality
{
    public Equality()
    {
    }

    public abstract boolean equal(Object left, Object right);
}
