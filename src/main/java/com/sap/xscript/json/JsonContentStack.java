/*
 * Keeps the frames of open JSON containers for JsonContentStream, which uses add as push, last as
 * the top and pop to remove the top. Storage lives in the ListBase superclass; every method
 * delegates to getUntypedList, and the typed getters such as get, first, last, pop and shift pass
 * the stored object through NullableObject.getValue and cast it to JsonContentFrame. Fluent
 * mutators return this stack, while slice, copy and from build new stacks.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.GenericList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

class JsonContentStack extends ListBase implements Iterable<JsonContentFrame>
{
    /**
     * getEmpty hands out this one instance on every call, so it is shared by all callers.
     */
    private static JsonContentStack empty_ = new JsonContentStack(Integer.MIN_VALUE);

    /**
     * Starts with a capacity of 4.
     */
    public JsonContentStack() {
        this(4);
    }

    public JsonContentStack(int capacity) {
    super(capacity);
    }


    public JsonContentStack add(JsonContentFrame item)
    {
        getUntypedList().add(item);
        return this;
    }

    public JsonContentStack addAll(JsonContentStack list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public JsonContentStack copy()
    {
        return slice(0);
    }

    public JsonContentFrame first()
    {
        return (JsonContentFrame) NullableObject.getValue(getUntypedList().first());
    }

    /*
     * Copies the frames of the given list into a new stack, skipping other items.
     */
    public static JsonContentStack from(ListBase source)
    {
        JsonContentStack result = new JsonContentStack();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index++) {
            Object item = list.get(index);
            // Only JsonContentFrame instances pass this test, so null entries and items of any
            // other type are left out of the result.
            if (item instanceof JsonContentFrame) {
                JsonContentFrame unwrapped = (JsonContentFrame) NullableObject.getValue(item);
                result.add(unwrapped);
            }
        }
        return result;
    }

    public JsonContentFrame get(int index)
    {
        return (JsonContentFrame) NullableObject.getValue(getUntypedList().get(index));
    }

    public static JsonContentStack getEmpty()
    {
        return empty_;
    }

    public boolean includes(JsonContentFrame item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(JsonContentFrame item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(JsonContentFrame item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public void insert(int index, JsonContentFrame item)
    {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, JsonContentStack list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    /**
     * Each call wraps this stack in a new GenericList via toGeneric and returns its iterator.
     */
    @Override

    /*
     * Helper method to implement the Iterable interface.
     */
    public Iterator<JsonContentFrame> iterator() {
        return toGeneric().iterator();
    }

    public JsonContentFrame last()
    {
        return (JsonContentFrame) NullableObject.getValue(getUntypedList().last());
    }

    public int lastIndexOf(JsonContentFrame item)
    {
        // Integer.MAX_VALUE as start sets no upper bound on where the backward search may begin.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(JsonContentFrame item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Removes and returns the top frame; JsonContentStream checks the length first through
     * popStackFrame, so an empty stack becomes a JsonException there.
     */
    public JsonContentFrame pop()
    {
        return (JsonContentFrame) NullableObject.getValue(getUntypedList().pop());
    }

    public int push(JsonContentFrame item)
    {
        return getUntypedList().push(item);
    }

    public JsonContentStack reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, JsonContentFrame item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Builds the result with from, so only JsonContentFrame entries are copied, then calls
     * shareWith with the source list.
     */
    public static JsonContentStack share(ListBase list)
    {
        JsonContentStack result = from(list);
        result.shareWith(list);
        return result;
    }

    public JsonContentFrame shift()
    {
        return (JsonContentFrame) NullableObject.getValue(getUntypedList().shift());
    }

    public JsonContentStack slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Requests capacity end - start, such as 3 for slice(1, 4), then lets addRange copy that range
     * from this stack.
     */
    public JsonContentStack slice(int start, int end)
    {
        JsonContentStack result = new JsonContentStack(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public JsonContentStack sort()
    {
        getUntypedList().sort();
        return this;
    }

    /*
     * Returns the stack content as a List<JsonContentFrame>.
     */
    public List<JsonContentFrame> toGeneric()
    {
        return new GenericList<JsonContentFrame>(this);
    }

    public int unshift(JsonContentFrame item)
    {
        return getUntypedList().unshift(item);
    }
}
