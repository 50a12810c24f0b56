/*
 * Untyped set created with zero capacity, backing the shared empty sets.
 */
package com.sap.xscript.core;

/**
 * Storage of the shared empty sets (SetBase with capacity Integer.MIN_VALUE).
 */
public class EmptySet extends UntypedSet
{
    public EmptySet()
    {
        super(0);
    }
}
