package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of DataValue items that also carries a DataType and paging data: next link, read link and
 * total count.
 */
public class DataValueList extends ListBase implements Iterable<DataValue>
{
    public DataValueList(int capacity)
    {
        super(capacity);
    }

    /** Creates an empty list with default capacity. */
    public DataValueList()
    {
        // The default capacity is 4.
        this(4);
    }

    private static DataType TYPE()
    {
        return TYPE_;
    }

    /** Appends a value. */
    public DataValueList add(DataValue item)
    {
        getUntypedList().add(item);
        return this;
    }

    /** Appends all values of the list. */
    public DataValueList addAll(DataValueList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /** Returns a copy of this list. */
    public DataValueList copy()
    {
        return slice(0);
    }

    /**
     * Default iteration skips null items; use withNulls() to visit them.
     */
    public DataValueList_IteratorWithoutNulls defaultIterator()
    {
        return withoutNulls();
    }

    /**
     * Two null lists are equal, and a single null list is unequal to anything. Otherwise the
     * lengths must match and every pair must pass DataEquality. [a, b] and [a, b, c] are unequal
     * without comparing items.
     */
    public static boolean equal(DataValueList a, DataValueList b)
    {
        boolean result;
        if (a == null || b == null)
        {
            result = (a == null) == (b == null);
        }
        else
        {
            result = false;
            int n = a.length();
            if (n == b.length())
            {
                for (int i = 0; i < n; ++i)
                {
                    DataValue x = a.get(i);
                    DataValue y = b.get(i);
                    if (!DataEquality.getSingleton().equal(x, y))
                    {
                        // result is still false here, so the first mismatching pair ends the scan.
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /** Returns first element. */
    public DataValue first()
    {
        // Casts directly without unwrapping through NullableObject, unlike getRequired().
        return (DataValue) getUntypedList().first();
    }

    /** Gets first non null element. */
    public DataValue firstNonNull()
    {
        // Scans from the front. Returns null for an empty or all-null list.
        int n = length();
        for (int i = 0; i < n; ++i)
        {
            DataValue value = get(i);
            if (value != null)
            {
                return value;
            }
        }
        return null;
    }

    /**
     * Creates a new list containing all items from the source list of type DataValue. All other items are ignored.
     */
    public static DataValueList from(ListBase source)
    {
        // Nulls and non-DataValue items are dropped. The new list keeps the default type, no links
        // and a total count of 0.
        DataValueList result = new DataValueList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; ++index)
        {
            Object item = list.get(index);
            if (item instanceof DataValue)
            {
                DataValue dataValue = (DataValue) NullableObject.getValue(item);
                result.add(dataValue);
            }
        }
        return result;
    }

    /** Returns item at specified index. */
    public DataValue get(int index)
    {
        return (DataValue) getUntypedList().get(index);
    }

    public DataType getDataType()
    {
        return getMy_type();
    }

    public static DataValueList getEmpty()
    {
        return empty_;
    }

    private DataType getMy_type()
    {
        return my_type;
    }

    /** The next link. */
    public String getNextLink()
    {
        return nextLink_;
    }

    /** The read link. */
    public String getReadLink()
    {
        return readLink_;
    }

    /** Returns required element. */
    public DataValue getRequired(int index)
    {
        return NullableObject.getValue(get(index));
    }

    /** The total count of value items. */
    public int getTotalCount()
    {
        return totalCount_;
    }

    /** Checks if the value is in the list. */
    public boolean includes(DataValue item)
    {
        return indexOf(item) != -1;
    }

    /** Returns offset of value, or -1. */
    public int indexOf(DataValue item)
    {
        return indexOf(item, 0);
    }

    /** Searches for an item starting from the given index. */
    public int indexOf(DataValue item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    /** Inserts a value. */
    public void insert(int index, DataValue item)
    {
        getUntypedList().insert(index, item);
    }

    /** Inserts all values of the list. */
    public void insertAll(int index, DataValueList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /** Returns an iterator. */
    public Iterator<DataValue> iterator()
    {
        return toGeneric().iterator();
    }

    /** Returns last element. */
    public DataValue last()
    {
        return (DataValue) getUntypedList().last();
    }

    /** Returns offset of value, or -1. */
    public int lastIndexOf(DataValue item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    /** Searches for an item in the backwards direction starting from the given index. */
    public int lastIndexOf(DataValue item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    /** Gets last non null element. */
    public DataValue lastNonNull()
    {
        // Scans from the back. Returns null for an empty or all-null list.
        int n = length();
        for (int i = n - 1; i >= 0; --i)
        {
            DataValue value = get(i);
            if (value != null)
            {
                return value;
            }
        }
        return null;
    }

    /** Removes last value. */
    public DataValue pop()
    {
        return (DataValue) getUntypedList().pop();
    }

    /** Appends a value. */
    public int push(DataValue item)
    {
        return getUntypedList().push(item);
    }

    /** Reverses the list. */
    public DataValueList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    /** Sets the value at specified index to value. */
    public void set(int index, DataValue item)
    {
        getUntypedList().set(index, item);
    }

    private void setMy_type(DataType value)
    {
        my_type = value;
    }

    /** The next link. */
    public void setNextLink(String value)
    {
        nextLink_ = value;
    }

    /** The read link. */
    public void setReadLink(String value)
    {
        readLink_ = value;
    }

    /** The total count of value items. */
    public void setTotalCount(int value)
    {
        totalCount_ = value;
    }

    /**
     * Creates a new list containing all items from the source list, and directly shares the underlying array with the source list. Any change (except for &quot;set&quot;) to one of the
     * lists will cause the sharing to end, and any shared array portion to be copied. The &quot;set&quot; operation may be used to modify the list without ending the sharing as long as the
     * modified entry does not lie within the shared range.
     */
    public static DataValueList share(ListBase list)
    {
        // Type, links and total count are not carried over, because from() builds a fresh list.
        DataValueList result = from(list);
        result.shareWith(list);
        return result;
    }

    /** Removes first value. */
    public DataValue shift()
    {
        return (DataValue) getUntypedList().shift();
    }

    /** Returns a slice of the list. */
    public DataValueList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /** Returns a slice of the list. */
    public DataValueList slice(int start, int end)
    {
        // The capacity is end - start. The slice gets the default type, no links and a total count
        // of 0, not this list's values.
        DataValueList result = new DataValueList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    /** Sorts the list. */
    public DataValueList sort()
    {
        getUntypedList().sort();
        return this;
    }

    /** Converts to a generic list. */
    public List<DataValue> toGeneric()
    {
        return new GenericList<DataValue>(this);
    }

    /** Adds a value to the beginning of the list. */
    public int unshift(DataValue item)
    {
        return getUntypedList().unshift(item);
    }

    /**
     * Stores the list type built from the given item type, not the item type itself. Returns this
     * for chaining.
     */
    public DataValueList withItemType(DataType type)
    {
        setMy_type(DataType.listOf(type));
        return this;
    }

    /**
     * Each call returns a new iterator starting at index 0.
     */
    public DataValueList_IteratorWithNulls withNulls()
    {
        return new DataValueList_IteratorWithNulls(this);
    }

    /**
     * Stores the type exactly as given, unlike withItemType(). Returns this for chaining.
     */
    public DataValueList withType(DataType type)
    {
        setMy_type(type);
        return this;
    }

    /**
     * Each call returns a new iterator starting at index 0.
     */
    public DataValueList_IteratorWithoutNulls withoutNulls()
    {
        return new DataValueList_IteratorWithoutNulls(this);
    }

    // private static fields ---------------------------------------------------

    private static DataType TYPE_ = DataType.listOf(DataType.forCode(50));

    private static DataValueList empty_ = new DataValueList(Integer.MIN_VALUE);
    /**
     * Each instance starts with this list type until withType() or withItemType() replaces it.
     */
    private DataType my_type = TYPE();

    // protected fields --------------------------------------------------------

    protected String nextLink_;
    protected String readLink_;
    /**
     * The links default to null and the total count to 0 until their setters run.
     */
    protected int totalCount_;
}
