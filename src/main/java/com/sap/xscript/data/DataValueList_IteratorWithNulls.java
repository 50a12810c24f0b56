/*
 * Walks a data value list by position and returns every element, nulls included. The length is
 * captured at construction, so elements added later are not visited, and only next moves the
 * position forward.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

/** Allows iteration over all elements, including nulls. */
public class DataValueList_IteratorWithNulls
{
    /** Creates an iterator. */
    protected DataValueList_IteratorWithNulls()
    {
    }

    /** Creates an iterator. */
    public DataValueList_IteratorWithNulls(DataValueList list)
    {
        setList(list);
        setCount(list.length());
    }

    private int getCount()
    {
        return count;
    }

    private int getIndex()
    {
        return index;
    }

    private DataValueList getList()
    {
        return list;
    }

    /** Checks whether another element is available. */
    public boolean hasNext()
    {
        int count = getCount(); // hoist
        int index = getIndex();
        return index < count;
    }

    /** Returns the next element. */
    public DataValue next()
    {
        int count = getCount(); // hoist
        int index = getIndex();
        // Once the captured count is reached, next throws UndefinedException, so callers check
        // hasNext first.
        if (index >= count)
        {
            throw new UndefinedException();
        }
        DataValue item = getList().get(index);
        setIndex(index + 1);
        return item;
    }

    private void setCount(int value)
    {
        count = value;
    }

    private void setIndex(int value)
    {
        index = value;
    }

    private void setList(DataValueList value)
    {
        list = value;
    }

    // private fields ----------------------------------------------------------

    private int count;
    /**
     * Position of the next element to return, starting at zero.
     */
    private int index;
    private DataValueList list;
}
