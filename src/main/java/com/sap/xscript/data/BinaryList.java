/*
 * Gives a byte[]-typed interface to the untyped list held by ListBase, storing each item wrapped
 * as a BinaryValue and unwrapping it on every read through BinaryValue.getBinary. Mutators that
 * change the list in place return this for chaining, while copy and slice build new lists. from
 * and share convert an arbitrary ListBase by keeping only its BinaryValue items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

//---------- List (Binary)

public class BinaryList
    extends ListBase
    implements Iterable<byte[]>
{

    public BinaryList()
    {
        this(4);
    }

    public BinaryList(int capacity)
    {
        super(capacity);
    }

    public BinaryList add(byte[] item)
    {
        // Wrapping happens on each insertion path here and in insert, push, set and unshift, so
        // reads can unwrap with getBinary.
        getUntypedList().add(BinaryValue.of(item));
        return this;
    }

    public BinaryList addAll(BinaryList list)
    {
        // Copies the other list's wrapped items directly, without unwrapping and rewrapping them.
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public BinaryList copy()
    {
        return slice(0);
    }

    public byte[] first()
    {
        return BinaryValue.getBinary(getUntypedList().first());
    }

    public static BinaryList from(ListBase source)
    {
        BinaryList result = new BinaryList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        // Items that are not BinaryValue instances are skipped, so the result can be shorter than
        // the source, and a source with no binary items gives an empty list.
        for(int index = 0; index < count; index ++)
        {
            Object item = list.get(index);
            if(item instanceof BinaryValue)
            {
                byte[] bytes = BinaryValue.getBinary(NullableObject.getValue(item));
                result.add(bytes);
            }
        }
        return result;
    }

    public byte[] get(int index)
    {
        return BinaryValue.getBinary(getUntypedList().get(index));
    }

    public static BinaryList getEmpty()
    {
        return empty_;
    }

    public boolean includes(byte[] item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(byte[] item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(byte[] item, int start)
    {
        // The item is wrapped before searching, so matching works on BinaryValue objects, whose
        // equals compares byte contents rather than array identity.
        return getUntypedList().indexOf(BinaryValue.of(item), start);
    }

    public void insert(int index, byte[] item)
    {
        getUntypedList().insert(index, BinaryValue.of(item));
    }

    public void insertAll(int index, BinaryList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<byte[]> iterator()
    {
        return toGeneric().iterator();
    }

    public byte[] last()
    {
        return BinaryValue.getBinary(getUntypedList().last());
    }

    public int lastIndexOf(byte[] item)
    {
        // Integer.MAX_VALUE as start lets the backward search begin from the last element.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(byte[] item, int start)
    {
        return getUntypedList().lastIndexOf(BinaryValue.of(item), start);
    }

    public byte[] pop()
    {
        return BinaryValue.getBinary(getUntypedList().pop());
    }

    public int push(byte[] item)
    {
        return getUntypedList().push(BinaryValue.of(item));
    }

    public BinaryList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, byte[] item)
    {
        getUntypedList().set(index, BinaryValue.of(item));
    }

    public static BinaryList share(ListBase list)
    {
        // The result holds the filtered items produced by from and is then linked to the source
        // through shareWith.
        BinaryList result = BinaryList.from(list);
        result.shareWith(list);
        return result;
    }

    public byte[] shift()
    {
        return BinaryValue.getBinary(getUntypedList().shift());
    }

    public BinaryList slice(int start)
    {
        // Integer.MAX_VALUE serves as an open end, taking every item from start onward.
        return slice(start, Integer.MAX_VALUE);
    }

    public BinaryList slice(int start, int end)
    {
        BinaryList result = new BinaryList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public BinaryList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<byte[]> toGeneric()
    {
        return new GenericList.OfBinary(this);
    }

    public int unshift(byte[] item)
    {
        return getUntypedList().unshift(BinaryValue.of(item));
    }

    /**
     * Shared by every getEmpty caller, so a change made through one reference is seen by all.
     */
    private static BinaryList empty_ = new BinaryList(Integer.MIN_VALUE);
}
