/*
 * Elements live in the Object array items_, and only its first length_ slots are in use. Every
 * slot at length_ or beyond is null, because clear, pop and removeRange null what they vacate and
 * ensure copies into a larger null-filled array. Growth goes through ensure and bounds checks
 * through check. Removals and inserts shift the tail with System.arraycopy. Sort and the two index
 * searches use the comparer and equality installed by use, which default to an undefined order and
 * a null-aware equals.
 */
package com.sap.xscript.core;

import com.sap.xscript.data.DataValue;

import java.util.Arrays;

/**
 * A growable list of objects (null allowed) with JavaScript array behaviour: set past the end
 * grows the list, and first, last, pop and shift give null for an empty list. Typed lists keep
 * their elements here.
 */
public class UntypedList
{
    /**
     * Default equality: null matches only null, and any other element is compared with its own
     * equals.
     */
    private static final Equality EQUALS = new Equality()
    {
        @Override
        public boolean equal(Object left, Object right)
        {
            return (left == null) ? (right == null) : left.equals(right);
        }
    };

    /**
     * Backing store; its length is the capacity and is always at least length_.
     */
    private Object[] items_;

    /**
     * Number of elements in use, held in items_[0] to items_[length_ - 1].
     */
    private int length_;

    /**
     * With this default, sort throws until use installs another comparer, unless the list holds
     * fewer than two elements.
     */
    private Comparer comparer_ = Comparer.getUndefined();

    private Equality equality_ = EQUALS;

    /**
     * The capacity is only a hint: callers may pass huge or negative values.
     */
    public UntypedList(int capacity)
    {
        // The hint is clamped to 0..16: a negative hint gives an empty array and a huge one only
        // 16 slots, so no large array is reserved up front; ensure grows the array from any size,
        // zero included.
        items_ = new Object[Math.min(Math.max(capacity, 0), 16)];
    }

    /**
     * Installs the comparer used by sort and the equality used by indexOf and lastIndexOf.
     */
    public void use(Comparer comparer, Equality equality)
    {
        comparer_ = comparer;
        equality_ = equality;
    }

    /**
     * Grows to the larger of the needed length and double plus four, so repeated adds cost
     * amortised constant time; from an empty array the first add gives max(1, 0 * 2 + 4) = 4
     * slots.
     */
    private void ensure(int length)
    {
        if (length > items_.length)
        {
            items_ = Arrays.copyOf(items_, Math.max(length, items_.length * 2 + 4));
        }
    }

    private void check(int index, int limit)
    {
        // limit is length_ for reading and length_ + 1 for inserting, where the end itself is a
        // valid position.
        if (index < 0 || index >= limit)
        {
            throw new IndexOutOfBoundsException(CharBuffer.append4("index ", IntFunction.toString(index),
                ", length ", IntFunction.toString(length_)));
        }
    }

    public void add(Object item)
    {
        ensure(length_ + 1);
        items_[length_++] = item;
    }

    public void addAll(UntypedList list)
    {
        // Passing this list to itself works: the end is read once up front and only the old
        // elements are copied, into slots past them.
        addRange(list, 0, list.length_);
    }

    /**
     * Appends the elements of list from start (inclusive) to end (exclusive, clamped to its length).
     */
    public void addRange(UntypedList list, int start, int end)
    {
        // Only the end is clamped, not the start: addRange(list, 1, 10) on a 3-element list copies
        // indices 1 and 2, while a negative start makes arraycopy throw IndexOutOfBoundsException.
        int e = Math.min(end, list.length_);
        // A start at or past the clamped end appends nothing.
        if (start < e)
        {
            int n = e - start;
            ensure(length_ + n);
            System.arraycopy(list.items_, start, items_, length_, n);
            length_ += n;
        }
    }

    public void clear()
    {
        // Nulls the used slots so the removed elements are no longer referenced; the capacity
        // stays as it was.
        Arrays.fill(items_, 0, length_, null);
        length_ = 0;
    }

    public Object first()
    {
        return (length_ == 0) ? null : items_[0];
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public Object get(int index)
    {
        check(index, length_);
        return items_[index];
    }

    public int indexOf(Object item, int start)
    {
        // A negative start is treated as 0; a start at or past the length finds nothing.
        for (int i = Math.max(start, 0); i < length_; i++)
        {
            if (equality_.equal(items_[i], item))
            {
                return i;
            }
        }
        return -1;
    }

    public void insert(int index, Object item)
    {
        // The index may equal the length, which appends; anything beyond it throws.
        check(index, length_ + 1);
        ensure(length_ + 1);
        // Shifts the tail one slot right into the room ensure made; arraycopy copies overlapping
        // ranges as if through a temporary array, so the move keeps every element.
        System.arraycopy(items_, index, items_, index + 1, length_ - index);
        items_[index] = item;
        length_++;
    }

    public void insertAll(int index, UntypedList list)
    {
        check(index, length_ + 1);
        int n = list.length_;
        // The source is copied first because it may be this same list: shifting the tail would
        // otherwise overwrite elements still to be inserted.
        Object[] copy = Arrays.copyOf(list.items_, n);
        ensure(length_ + n);
        System.arraycopy(items_, index, items_, index + n, length_ - index);
        System.arraycopy(copy, 0, items_, index, n);
        length_ += n;
    }

    public Object last()
    {
        return (length_ == 0) ? null : items_[length_ - 1];
    }

    /**
     * Searches backwards from min(start, length - 1).
     */
    public int lastIndexOf(Object item, int start)
    {
        // A start past the end is pulled back to the last element; an empty list gives -1 without
        // looking.
        for (int i = Math.min(start, length_ - 1); i >= 0; i--)
        {
            if (equality_.equal(items_[i], item))
            {
                return i;
            }
        }
        return -1;
    }

    public int length()
    {
        return length_;
    }

    public Object pop()
    {
        if (length_ == 0)
        {
            return null;
        }
        Object item = items_[--length_];
        // Clears the vacated slot so the popped element is no longer referenced.
        items_[length_] = null;
        return item;
    }

    /**
     * Appends the item and returns the new length.
     */
    public int push(Object item)
    {
        add(item);
        return length_;
    }

    public void removeAt(int index)
    {
        removeRange(index, index + 1);
    }

    /**
     * Removes the elements from start (inclusive) to end (exclusive).
     */
    public void removeRange(int start, int end)
    {
        // Example: removeRange(1, 3) on [a, b, c, d] copies d to index 1, nulls slots 2 and 3 and
        // leaves [a, d]; an empty range such as (2, 2) removes nothing.
        if (start < 0 || end > length_ || start > end)
        {
            throw new IndexOutOfBoundsException(CharBuffer.append4("range ", IntFunction.toString(start),
                "..", IntFunction.toString(end)));
        }
        System.arraycopy(items_, end, items_, start, length_ - end);
        // Nulls the slots the tail moved out of, so every slot from the new length on stays null.
        Arrays.fill(items_, length_ - (end - start), length_, null);
        length_ -= end - start;
    }

    public void reverse()
    {
        // Swaps from both ends toward the middle; with an odd length the middle element stays in
        // place.
        for (int i = 0, j = length_ - 1; i < j; i++, j--)
        {
            Object x = items_[i];
            items_[i] = items_[j];
            items_[j] = x;
        }
    }

    /**
     * Replaces the element; an index at or past the end grows the list, the gap filled with null.
     */
    public void set(int index, Object item)
    {
        // A negative index is below zero whatever the limit, so check always throws for it.
        if (index < 0)
        {
            check(index, length_);
        }
        if (index >= length_)
        {
            // set(5, x) on a 2-element list grows it to length 6; slots 2 to 4 read as null
            // because slots past the length are kept null.
            ensure(index + 1);
            length_ = index + 1;
        }
        items_[index] = item;
    }

    public Object shift()
    {
        if (length_ == 0)
        {
            return null;
        }
        Object item = items_[0];
        // Shifts every remaining element one slot left, so shift takes time in proportion to the
        // length.
        removeRange(0, 1);
        return item;
    }

    /**
     * Stable sort with the installed comparer.
     */
    public void sort()
    {
        sortWith(comparer_);
    }

    /**
     * Stable sort with the given comparer.
     */
    public void sortWith(final Comparer comparer)
    {
        // Only the used range is sorted, so the null slots past it never reach the comparer; the
        // method reference adapts Comparer to java.util.Comparator.
        Arrays.sort(items_, 0, length_, comparer::compare);
    }

    /**
     * Inserts the item at the front and returns the new length.
     */
    public int unshift(Object item)
    {
        // Moves every element one slot right, so unshift takes time in proportion to the length,
        // like shift.
        insert(0, item);
        return length_;
    }

    /**
     * The list as a JSON array.
     */
    @Override
    public String toString()
    {
        // Elements go through toJSON and are joined by commas without spaces: the string a and
        // null give ["a",null].
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < length_; i++)
        {
            if (i != 0)
            {
                b.append(',');
            }
            b.append(toJSON(items_[i]));
        }
        return b.append(']').toString();
    }

    /**
     * JSON text of one element: data values as their JSON, strings quoted, null as null.
     */
    static String toJSON(Object item)
    {
        if (item == null)
        {
            return "null";
        }
        if (item instanceof DataValue)
        {
            return ((DataValue) item).toJSON();
        }
        if (item instanceof String)
        {
            return StringFunction.toJSON((String) item);
        }
        // Any other object gives its own toString, so a nested UntypedList or UntypedMap nests as
        // JSON, while a plain object's text appears unquoted.
        return item.toString();
    }
}
