/*
 * Wraps a LinkedHashMap, so iteration, the key and value copies, entries and toString all follow
 * insertion order. Setting a key that is already present replaces its value and keeps its place.
 */
package com.sap.xscript.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of objects in insertion order. Keys compare by equals and hashCode (StringValue keys by
 * their text); null values are allowed.
 */
public class UntypedMap
{
    private final LinkedHashMap<Object, Object> map_;

    /**
     * The capacity is only a hint.
     */
    public UntypedMap(int capacity)
    {
        // The hint is clamped to 0..64, so a negative hint becomes 0, which LinkedHashMap accepts.
        map_ = new LinkedHashMap<Object, Object>(Math.min(Math.max(capacity, 0), 64));
    }

    public void clear()
    {
        map_.clear();
    }

    /**
     * Appends every key to the list.
     */
    public void copyKeysTo(UntypedList list)
    {
        for (Object key : map_.keySet())
        {
            list.add(key);
        }
    }

    /**
     * Appends every value to the list.
     */
    public void copyValuesTo(UntypedList list)
    {
        for (Object value : map_.values())
        {
            list.add(value);
        }
    }

    /**
     * Removes the key; true if it was present.
     */
    public boolean delete(Object key)
    {
        // containsKey is checked first because remove alone returns null both for an absent key
        // and for a key mapped to null.
        if (!map_.containsKey(key))
        {
            return false;
        }
        map_.remove(key);
        return true;
    }

    /**
     * A new list of keys and values in turn: key 0, value 0, key 1, value 1, ...
     */
    public UntypedList entries()
    {
        // Sized for two slots per entry, though UntypedList caps the hint at 16 and grows from
        // there.
        UntypedList list = new UntypedList(map_.size() * 2);
        for (Map.Entry<Object, Object> e : map_.entrySet())
        {
            list.add(e.getKey());
            list.add(e.getValue());
        }
        return list;
    }

    /**
     * The value, or null if the key is absent.
     */
    public Object get(Object key)
    {
        // A null result cannot tell an absent key from a null value.
        return map_.get(key);
    }

    /**
     * True if the key is present, even with a null value.
     */
    public boolean has(Object key)
    {
        return map_.containsKey(key);
    }

    public void set(Object key, Object value)
    {
        map_.put(key, value);
    }

    public int size()
    {
        return map_.size();
    }

    /**
     * The map as a JSON object.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<Object, Object> e : map_.entrySet())
        {
            // The builder holds just "{" before the first entry, so a length of 1 means no comma
            // is needed yet.
            if (b.length() != 1)
            {
                b.append(',');
            }
            Object key = e.getKey();
            // String keys, and a null key as the text null, are quoted; other keys go through
            // UntypedList.toJSON, so an Integer key 1 appears unquoted, as in {1:"a"}.
            b.append((key instanceof String || key == null) ? StringFunction.toJSON(String.valueOf(key)) : UntypedList.toJSON(key));
            b.append(':').append(UntypedList.toJSON(e.getValue()));
        }
        return b.append('}').toString();
    }
}
