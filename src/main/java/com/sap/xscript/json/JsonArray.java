/*
 * Holds a JSON array as a list of untyped items, keeping the storage in the ListBase superclass
 * and reaching it through getUntypedList for every read and change. Mutators such as add, addAll,
 * reverse and sort change this array in place and return it for chaining, while slice, copy and
 * from build new arrays. Iteration and toGeneric go through a GenericList view built over this
 * array, and toString renders the content as JSON text through JsonOutputStream.
 * JsonContentStream.readValue fills these arrays as it parses.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.GenericList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class JsonArray extends ListBase implements Iterable<Object>

{
    /**
     * getEmpty returns this one instance on every call, so all callers share it and a change made
     * through it is seen by all of them.
     */
    private static JsonArray empty_ = new JsonArray(Integer.MIN_VALUE);

    public JsonArray() {
        this(4);
    }

    public JsonArray(int capacity) {
    super(capacity);
    }


    public JsonArray add(Object item)
    {
        getUntypedList().add(item);
        return this;
    }

    public JsonArray addAll(JsonArray list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public JsonArray copy()
    {
        return slice(0);
    }

    public Object first()
    {
        return getUntypedList().first();
    }

    /*
     * Copies the non-null items of the given list into a new array.
     */
    public static JsonArray from(ListBase source)
    {
        JsonArray result = new JsonArray();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index++) {
            Object item = list.get(index);
            // The instanceof test rejects only null; each remaining item goes through
            // NullableObject.getValue before it is added.
            if (item instanceof Object) {
                Object unwrapped = NullableObject.getValue(item);
                result.add(unwrapped);
            }
        }
        return result;
    }

    public Object get(int index)
    {
        return getUntypedList().get(index);
    }

    public static JsonArray getEmpty()
    {
        return empty_;
    }

    public boolean includes(Object item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(Object item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(Object item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public void insert(int index, Object item)
    {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, JsonArray list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    /**
     * Each call builds a fresh GenericList over this array through toGeneric and returns that
     * list's iterator.
     */
    @Override

    /*
     * Helper method to implement the Iterable interface.
     */
    public Iterator<Object> iterator() {
        return toGeneric().iterator();
    }

    public Object last()
    {
        return getUntypedList().last();
    }

    public int lastIndexOf(Object item)
    {
        // Integer.MAX_VALUE as start sets no upper bound on where the backward search may begin.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(Object item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public Object pop()
    {
        return getUntypedList().pop();
    }

    public int push(Object item)
    {
        return getUntypedList().push(item);
    }

    public JsonArray reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, Object item)
    {
        getUntypedList().set(index, item);
    }

    public static JsonArray share(ListBase list)
    {
        // The copy made by from leaves out null items before shareWith links the result to the
        // source list.
        JsonArray result = from(list);
        result.shareWith(list);
        return result;
    }

    public Object shift()
    {
        return getUntypedList().shift();
    }

    public JsonArray slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public JsonArray slice(int start, int end)
    {
        // The capacity requested is end - start, for example 3 for slice(2, 5); addRange then
        // copies that range from this array.
        JsonArray result = new JsonArray(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public JsonArray sort()
    {
        getUntypedList().sort();
        return this;
    }

    /*
     * Returns the array content as a List<Object>.
     */
    public List<Object> toGeneric()
    {
        return new GenericList<>(this);
    }

    /*
     * Converts the array to its JSON text.
     */
    @Override
    public String toString()
    {
        // A buffered output stream collects the JSON text written by writeValue, which is then
        // read back with toString.
        JsonOutputStream output = JsonOutputStream.withBuffer();
        output.writeValue(this);
        return output.toString();
    }

    public int unshift(Object item)
    {
        return getUntypedList().unshift(item);
    }
}
