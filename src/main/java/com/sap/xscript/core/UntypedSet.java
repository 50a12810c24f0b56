/*
 * Wraps a LinkedHashSet, so copyValuesTo and toString list elements in the order they were first
 * added. Adding an element already present changes neither its place nor the set.
 */
package com.sap.xscript.core;

import java.util.LinkedHashSet;

/**
 * A set of objects in insertion order; elements compare by equals and hashCode.
 */
public class UntypedSet
{
    private final LinkedHashSet<Object> set_;

    /**
     * The capacity is only a hint.
     */
    public UntypedSet(int capacity)
    {
        // The hint is clamped to 0..64, as in UntypedMap.
        set_ = new LinkedHashSet<Object>(Math.min(Math.max(capacity, 0), 64));
    }

    /**
     * Adds the item; true if it was not present.
     */
    public boolean add(Object item)
    {
        return set_.add(item);
    }

    public void clear()
    {
        set_.clear();
    }

    /**
     * Appends every element to the list.
     */
    public void copyValuesTo(UntypedList list)
    {
        for (Object item : set_)
        {
            list.add(item);
        }
    }

    /**
     * Removes the item; true if it was present.
     */
    public boolean delete(Object item)
    {
        return set_.remove(item);
    }

    public boolean has(Object item)
    {
        return set_.contains(item);
    }

    public int size()
    {
        return set_.size();
    }

    /**
     * The set as a JSON array.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("[");
        for (Object item : set_)
        {
            // A builder length of 1 means only "[" so far, so no comma comes before the first
            // element.
            if (b.length() != 1)
            {
                b.append(',');
            }
            // Elements render through UntypedList.toJSON: strings quoted, data values as their
            // JSON, null as null.
            b.append(UntypedList.toJSON(item));
        }
        return b.append(']').toString();
    }
}
