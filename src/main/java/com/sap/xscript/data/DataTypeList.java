package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of DataType items over an untyped list. Sorting compares items by DataType name.
 */
public class DataTypeList extends ListBase implements Iterable<DataType>
{
    // constructor and operations ----------------------------------------------

    /** Creates an empty list with default capacity. */
    public DataTypeList()
    {
        // The default capacity is 4.
        this(4);
    }

    /** Creates an empty list with specified capacity. */
    public DataTypeList(int capacity)
    {
        super(capacity);
    }

    /** Appends a value. */
    public DataTypeList add(DataType item)
    {
        getUntypedList().add(item);
        return this;        
    }

    /** Appends all values of the list. */
    public DataTypeList addAll(DataTypeList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;        
    }

    /** Returns a copy of this list. */
    public DataTypeList copy()
    {
        // Same as slice from index 0 to the end, so the result is a new list and not this
        // instance.
        return slice(0);
    }

    /** Returns first element. */
    public DataType first()
    {
        return (DataType) NullableObject.getValue(getUntypedList().first());
    }

    /**
     * Creates a new list containing all items from the source list of type DataType. All other items are ignored.
     */
    public static DataTypeList from(ListBase source)
    {
        // Only DataType items are kept, in source order. Nulls fail the instanceof check and are
        // dropped, as are items of other types. A mixed list of 5 with 2 DataType items yields a
        // list of 2.
        DataTypeList result = new DataTypeList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index=0; index<count; ++index)
        {
            Object item = list.get(index);
            if (item instanceof DataType)
            {
                DataType dataType = (DataType) NullableObject.getValue(item);
                result.add(dataType);
            }
        }
        return result;
    }

    /** Returns item at specified index. */
    public DataType get(int index)
    {
        return (DataType) NullableObject.getValue(getUntypedList().get(index));
    }

    // operations defined by base list -----------------------------------------
    
    public Comparer getComparer()
    {
        // Every list returns the same shared comparer, which orders items by name.
        return DataTypeList_SortByName.getSingleton();
    }

    /**
     * Every call returns the same shared instance, created with capacity Integer.MIN_VALUE.
     */
    public static DataTypeList getEmpty()
    {
        return empty_;
    }

    /** For optimized iteration. */
    DataType getNullable(int index)
    {
        // Unlike get(), this method does not unwrap through NullableObject. A null slot is
        // returned as null.
        Object item = getUntypedList().get(index);
        if (item == null)
        {
            item = null;
        }
        else
        {
            // The cast throws ClassCastException if the slot holds something other than a
            // DataType.
            item = (DataType) item;
        }
        return (DataType) item ;
    }
    
    /** Checks if the value is in the list. */
    public boolean includes(DataType item)
    {
        return indexOf(item) != -1;
    }

    /** Returns offset of value, or -1. */
    public int indexOf(DataType item)
    {
        return indexOf(item, 0);
    }

    /** Searches for an item starting from the given index. */
    public int indexOf(DataType item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    /** Inserts a value. */
    public void insert(int index, DataType item)
    {
        getUntypedList().insert(index, item);
    }

    /** Inserts all values of the list. */
    public void insertAll(int index, DataTypeList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /** Returns an iterator. */
    public Iterator<DataType> iterator()
    {
        // Each call wraps this list in a new generic view and iterates through it.
        return toGeneric().iterator();
    }

    /** Returns last element. */
    public DataType last()
    {
        return (DataType) NullableObject.getValue(getUntypedList().last());
    }

    /** Returns offset of value, or -1. */
    public int lastIndexOf(DataType item)
    {
        // Starts the backward search at Integer.MAX_VALUE, so no index lies beyond the start.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    /** Searches for an item in the backwards direction starting from the given index. */
    public int lastIndexOf(DataType item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    /** Removes last value. */
    public DataType pop()
    {
        return (DataType) NullableObject.getValue(getUntypedList().pop());
    }

    /** Appends a value. */
    public int push(DataType item)
    {
        // Unlike add(), this returns the int from the untyped list and not this list, so it cannot
        // be chained.
        return getUntypedList().push(item);
    }

    /** Reverses the list. */
    public DataTypeList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    /** Sets the value at specified index to value. */
    public void set(int index, DataType item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Creates a new list containing all items from the source list, and directly shares the underlying array with the source list. Any change (except for &quot;set&quot;) to one of the
     * lists will cause the sharing to end, and any shared array portion to be copied. The &quot;set&quot; operation may be used to modify the list without ending the sharing as long as the
     * modified entry does not lie within the shared range.
     */
    public static DataTypeList share(ListBase list)
    {
        // from() runs first, so items that are not DataType are dropped before sharing begins.
        DataTypeList result = from(list);
        result.shareWith(list);
        return result;
    }

    /** Removes first value. */
    public DataType shift()
    {
        return (DataType) NullableObject.getValue(getUntypedList().shift());
    }

    /** Returns a slice of the list. */
    public DataTypeList slice(int start)
    {
        // Integer.MAX_VALUE as the end lets the slice run to the last item.
        return slice(start, Integer.MAX_VALUE);
    }

    /** Returns a slice of the list. */
    public DataTypeList slice(int start, int end)
    {
        // The capacity is end - start, so slice(2, 5) reserves 3 slots. The new list holds the
        // items in [start, end).
        DataTypeList result = new DataTypeList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    /** Sorts the list. */
    public DataTypeList sort()
    {
        getUntypedList().sort();
        return this;
    }

    /** Converts to a generic list. */
    public List<DataType> toGeneric()
    {
        return new GenericList<DataType>(this);
    }

    /** Adds a value to the beginning of the list. */
    public int unshift(DataType item)
    {
        return getUntypedList().unshift(item);
    }

    // private static fields ---------------------------------------------------

    private static DataTypeList empty_ = new DataTypeList(Integer.MIN_VALUE);
}
