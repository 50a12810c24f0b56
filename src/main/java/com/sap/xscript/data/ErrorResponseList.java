/*
 * A list of ErrorResponse items built on ListBase, with JavaScript-style operations such as push,
 * pop, shift, unshift, slice and indexOf. Every operation passes straight to the untyped list from
 * getUntypedList. Reads unwrap the stored entry with NullableObject.getValue before casting.
 * Methods that return this, such as add, reverse and sort, change the list in place, so calls can
 * be chained. Copies come from slice or from, and iteration goes through a GenericList view of the
 * same storage.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ErrorResponseList
    extends ListBase
    implements Iterable<ErrorResponse>
{
    /**
     * One instance, returned by every getEmpty call, built with capacity Integer.MIN_VALUE instead
     * of the default 4.
     */
    private static ErrorResponseList empty_ = new ErrorResponseList(Integer.MIN_VALUE);

    public ErrorResponseList()
    {
        this(4);
    }

    public ErrorResponseList(int capacity)
    {
        super(capacity);
    }

    public ErrorResponseList add(ErrorResponse item)
    {
        getUntypedList().add(item);
        return this;
    }

    public ErrorResponseList addAll(ErrorResponseList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public ErrorResponseList copy()
    {
        return slice(0);
    }

    public ErrorResponse first()
    {
        // The entry from the untyped list is unwrapped with NullableObject.getValue before the
        // cast, the same step used by get, last, pop and shift.
        return (ErrorResponse)NullableObject.getValue(getUntypedList().first());
    }

    /**
     * Keeps only entries that are ErrorResponse instances, in source order; null entries fail
     * instanceof and are skipped too. For example, a source of [r1, "x", null, r2] gives [r1, r2]
     * in a new list with the default capacity.
     */
    public static ErrorResponseList from(ListBase source)
    {
        ErrorResponseList result = new ErrorResponseList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index ++)
        {
            Object item = list.get(index);
            if (item instanceof ErrorResponse)
            {
                ErrorResponse element = (ErrorResponse)NullableObject.getValue(item);
                result.add(element);
            }
        }
        return result;
    }

    public ErrorResponse get(int index)
    {
        return (ErrorResponse)NullableObject.getValue(getUntypedList().get(index));
    }

    public static ErrorResponseList getEmpty()
    {
        return empty_;
    }

    public boolean includes(ErrorResponse item)
    {
        // Relies on indexOf returning -1 when the item is absent.
        return indexOf(item) != -1;
    }

    public int indexOf(ErrorResponse item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(ErrorResponse item, int start)
    {
        // The search begins at start, so indexOf(item, 3) skips the first three entries.
        return getUntypedList().indexOf(item, start);
    }

    public void insert(int index, ErrorResponse item)
    {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, ErrorResponseList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Builds a fresh GenericList view on each call, so the iterator reads the live storage and
     * does not take a snapshot.
     */
    public Iterator<ErrorResponse> iterator()
    {
        return toGeneric().iterator();
    }

    public ErrorResponse last()
    {
        return (ErrorResponse)NullableObject.getValue(getUntypedList().last());
    }

    public int lastIndexOf(ErrorResponse item)
    {
        // Passing Integer.MAX_VALUE as the start makes the backward search begin from the end of
        // the list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(ErrorResponse item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public ErrorResponse pop()
    {
        return (ErrorResponse)NullableObject.getValue(getUntypedList().pop());
    }

    public int push(ErrorResponse item)
    {
        return getUntypedList().push(item);
    }

    public ErrorResponseList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, ErrorResponse item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Filters the source as from does, then calls shareWith(list) on the result. The result is
     * therefore tied to the source in whatever way ListBase defines for that call.
     */
    public static ErrorResponseList share(ListBase list)
    {
        ErrorResponseList result = from(list);
        result.shareWith(list);
        return result;
    }

    public ErrorResponse shift()
    {
        return (ErrorResponse)NullableObject.getValue(getUntypedList().shift());
    }

    public ErrorResponseList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * The new list is sized end - start, and addRange copies the range from start to end of this
     * list into it. slice(start) and copy() pass Integer.MAX_VALUE as the end.
     */
    public ErrorResponseList slice(int start, int end)
    {
        ErrorResponseList result = new ErrorResponseList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public ErrorResponseList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<ErrorResponse> toGeneric()
    {
        return new GenericList<>(this);
    }

    public int unshift(ErrorResponse item)
    {
        return getUntypedList().unshift(item);
    }

}
