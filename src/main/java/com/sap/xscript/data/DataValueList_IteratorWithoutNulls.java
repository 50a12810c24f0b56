/*
 * Walks a data value list by position and skips null elements; the length is captured at
 * construction. hasNext scans ahead to the next non-null element and saves that position, so a
 * following next starts there. next scans the same way on its own, so it also works without a
 * preceding hasNext.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

/** Allows iteration over non-null elements. */
public class DataValueList_IteratorWithoutNulls
{
    /** Creates an iterator. */
    protected DataValueList_IteratorWithoutNulls()
    {
    }
    
    /** Creates an iterator. */
    public DataValueList_IteratorWithoutNulls(DataValueList list)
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
    
    /** Checks whether another non-null element is available. */
    public boolean hasNext()
    {
        int count = getCount(); // hoist
        for (int index=getIndex(); index<count; ++index)
        {
            DataValue item = getList().get(index);
            if (item != null)
            {
                // Saves the found position without moving past it, so repeated hasNext calls keep
                // pointing at the same element for next.
                setIndex(index);
                return true;
            }
        }
        return false;
    }
    
    /** Returns the next non-null element. */
    public DataValue next()
    {
        int count = getCount(); // hoist
        for (int index=getIndex(); index<count; ++index)
        {
            DataValue item = getList().get(index);
            if (item != null)
            {
                setIndex(index + 1);
                return item;
            }
        }
        // Reached when only nulls remain or the list is used up; for example, in the list [a,
        // null], once a has been returned, the scan from position 1 finds only null.
        throw new UndefinedException();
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
    private int index;
    private DataValueList list;
}
