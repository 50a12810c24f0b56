/*
 * Adapts the untyped list from ListBase to hold byte values, each wrapped as a ByteValue when
 * stored and read back through ByteValue.getByte. Mutating methods change this list and, where
 * they return a list, return this; copy and slice produce new lists. Conversion from any ListBase
 * keeps only its ByteValue items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

//---------- List (Byte)

public class ByteList
    extends ListBase
    implements Iterable<Byte>
{
    public ByteList()
    {
        this(4);
    }

    public ByteList(int capacity)
    {
        super(capacity);
    }

    public ByteList addAll(ByteList list)
    {
        // Appends the other list's ByteValue wrappers as they are, with no per-item conversion.
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public ByteList add(byte item)
    {
        getUntypedList().add(ByteValue.of(item));
        return this;
    }

    public ByteList copy()
    {
        // A copy is a slice from index 0 with an open end, so it holds every item of this list.
        return slice(0);
    }

    public byte first()
    {
        return ByteValue.getByte(getUntypedList().first());
    }

    public static ByteList from(ListBase source)
    {
        ByteList result = new ByteList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for(int index = 0; index < count; index ++)
        {
            Object item = list.get(index);
            // Non-byte items are dropped, so from on a mixed list returns only its bytes, in their
            // original order.
            if(item instanceof ByteValue)
            {
                byte by = ByteValue.getByte(NullableObject.getValue(item));
                result.add(by);
            }
        }
        return result;
    }

    public byte get(int index)
    {
        return ByteValue.getByte(getUntypedList().get(index));
    }

    public static ByteList getEmpty()
    {
        return empty_;
    }

    public boolean includes(byte item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(byte item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(byte item, int start)
    {
        // The byte is wrapped in a ByteValue first because the untyped list stores and compares
        // wrappers, not primitives.
        return getUntypedList().indexOf(ByteValue.of(item), start);
    }

    public void insert(int index, byte item)
    {
        getUntypedList().insert(index, ByteValue.of(item));
    }

    public void insertAll(int index, ByteList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<Byte> iterator()
    {
        // Iterates the toGeneric view, so each element comes back as a boxed Byte.
        return toGeneric().iterator();
    }

    public byte last()
    {
        return ByteValue.getByte(getUntypedList().last());
    }

    public int lastIndexOf(byte item)
    {
        // Integer.MAX_VALUE as start makes the backward search cover the whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(byte item, int start)
    {
        return getUntypedList().lastIndexOf(ByteValue.of(item), start);
    }

    public byte pop()
    {
        return ByteValue.getByte(getUntypedList().pop());
    }

    public int push(byte item)
    {
        return getUntypedList().push(ByteValue.of(item));
    }

    public ByteList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, byte item)
    {
        getUntypedList().set(index, ByteValue.of(item));
    }

    public static ByteList share(ListBase list)
    {
        ByteList result = ByteList.from(list);
        // shareWith ties the freshly filtered list to the source list passed in.
        result.shareWith(list);
        return result;
    }

    public byte shift()
    {
        return ByteValue.getByte(getUntypedList().shift());
    }

    public ByteList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public ByteList slice(int start, int end)
    {
        ByteList result = new ByteList(end - start);
        // addRange copies this list's items from start up to end into the new list.
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public ByteList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<Byte> toGeneric()
    {
        return new GenericList.OfByte(this);
    }

    public int unshift(byte item)
    {
        return getUntypedList().unshift(ByteValue.of(item));
    }

    /**
     * Single shared instance handed out by getEmpty.
     */
    private static ByteList empty_ = new ByteList(Integer.MIN_VALUE);
}
