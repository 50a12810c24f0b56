/*
 * Presents the untyped list from ListBase as a list of boolean, storing each item as a
 * BooleanValue and converting back with BooleanValue.getBoolean on reads. In-place operations such
 * as add, reverse and sort return this, while copy and slice return new lists. Iteration goes
 * through the java.util.List view from toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

//---------- List (Boolean)

public class BooleanList
    extends ListBase
    implements Iterable<Boolean>
{

    public BooleanList()
    {
        this(4);
    }

    public BooleanList(int capacity)
    {
        super(capacity);
    }

    public BooleanList add(boolean item)
    {
        // Each primitive is wrapped in a new BooleanValue here and in insert, push, set and
        // unshift.
        getUntypedList().add(BooleanValue.of(item));
        return this;
    }

    public BooleanList addAll(BooleanList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public BooleanList copy()
    {
        return slice(0);
    }

    public boolean first()
    {
        // first, get, last, pop and shift all unwrap through getBoolean, which passes the item to
        // checkType with the boolean type code before reading it.
        return BooleanValue.getBoolean(getUntypedList().first());
    }

    public static BooleanList from(ListBase source)
    {
        BooleanList result = new BooleanList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for(int index = 0; index < count; index ++)
        {
            Object item = list.get(index);
            // Only BooleanValue items are kept; a source holding true, a string and false gives
            // the list true, false.
            if(item instanceof BooleanValue)
            {
                boolean flag = BooleanValue.getBoolean(NullableObject.getValue(item));
                result.add(flag);
            }
        }
        return result;
    }

    public boolean get(int index)
    {
        return BooleanValue.getBoolean(getUntypedList().get(index));
    }

    public static BooleanList getEmpty()
    {
        return empty_;
    }

    public boolean includes(boolean item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(boolean item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(boolean item, int start)
    {
        // The flag is wrapped so the search works on BooleanValue objects, whose equals compares
        // the flag values.
        return getUntypedList().indexOf(BooleanValue.of(item), start);
    }

    public void insert(int index, boolean item)
    {
        getUntypedList().insert(index, BooleanValue.of(item));
    }

    public void insertAll(int index, BooleanList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<Boolean> iterator()
    {
        return toGeneric().iterator();
    }

    public boolean last()
    {
        return BooleanValue.getBoolean(getUntypedList().last());
    }

    public int lastIndexOf(boolean item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(boolean item, int start)
    {
        // start bounds the backward search; the one-argument form passes Integer.MAX_VALUE to
        // cover the whole list.
        return getUntypedList().lastIndexOf(BooleanValue.of(item), start);
    }

    public boolean pop()
    {
        return BooleanValue.getBoolean(getUntypedList().pop());
    }

    public int push(boolean item)
    {
        return getUntypedList().push(BooleanValue.of(item));
    }

    public BooleanList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, boolean item)
    {
        getUntypedList().set(index, BooleanValue.of(item));
    }

    public static BooleanList share(ListBase list)
    {
        BooleanList result = BooleanList.from(list);
        result.shareWith(list);
        return result;
    }

    public boolean shift()
    {
        return BooleanValue.getBoolean(getUntypedList().shift());
    }

    public BooleanList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public BooleanList slice(int start, int end)
    {
        BooleanList result = new BooleanList(end - start);
        // addRange copies the wrapped items between start and end from this list into the new one.
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public BooleanList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<Boolean> toGeneric()
    {
        return new GenericList.OfBoolean(this);
    }

    public int unshift(boolean item)
    {
        return getUntypedList().unshift(BooleanValue.of(item));
    }

    /**
     * One instance serves every getEmpty call, so mutating it affects all holders.
     */
    private static BooleanList empty_ = new BooleanList(Integer.MIN_VALUE);
}
