/*
 * Untyped map created with zero capacity, backing the shared empty maps.
 */
package com.sap.xscript.core;

/**
 * Storage of the shared empty maps (MapBase with capacity Integer.MIN_VALUE).
 */
public class EmptyMap extends UntypedMap
{
    public EmptyMap()
    {
        super(0);
    }
}
