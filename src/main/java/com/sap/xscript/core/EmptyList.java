/*
 * Untyped list created with zero capacity, backing the shared empty lists.
 */
package com.sap.xscript.core;

/**
 * Storage of the shared empty lists (ListBase with capacity Integer.MIN_VALUE).
 */
public class EmptyList extends UntypedList
{
    public EmptyList()
    {
        super(0);
    }
}
