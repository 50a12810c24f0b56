/*
 * A list of primitive floats stored in a ListBase as FloatValue objects. Writes such as add,
 * insert, set, push and unshift box each float with FloatValue.of. Reads such as get, first, last,
 * pop and shift unbox with FloatValue.getFloat, which checks the entry's type code first. Reorder
 * and copy operations pass through to the untyped list unchanged, and toGeneric exposes the same
 * storage as a List<Float> through GenericList.OfFloat.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class FloatList
    extends ListBase
    implements Iterable<Float>
{
    private static FloatList empty_ = new FloatList(Integer.MIN_VALUE);

    public FloatList()
    {
        this(4);
    }

    public FloatList(int capacity)
    {
        super(capacity);
    }

    public FloatList add(float item)
    {
        // Each float is wrapped, so the untyped list only ever holds FloatValue entries from this
        // method.
        getUntypedList().add(FloatValue.of(item));
        return this;
    }

    public FloatList addAll(FloatList list)
    {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public FloatList copy()
    {
        return slice(0);
    }

    public float first()
    {
        // getFloat checks the type before unboxing, so an entry of another kind raises an error
        // from DataValue.checkType and does not return a default value.
        return FloatValue.getFloat(getUntypedList().first());
    }

    /**
     * Copies only FloatValue entries, in order. For example, a source of [FloatValue 1.5, "a",
     * null, FloatValue 2] gives [1.5, 2.0]. Each kept value is unboxed and then boxed again by
     * add, so the result holds new wrapper objects.
     */
    public static FloatList from(ListBase source)
    {
        FloatList result = new FloatList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index ++)
        {
            Object item = list.get(index);
            if (item instanceof FloatValue)
            {
                float element = FloatValue.getFloat(NullableObject.getValue(item));
                result.add(element);
            }
        }
        return result;
    }

    public float get(int index)
    {
        return FloatValue.getFloat(getUntypedList().get(index));
    }

    public static FloatList getEmpty()
    {
        return empty_;
    }

    public boolean includes(float item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(float item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(float item, int start)
    {
        // The searched float is boxed with FloatValue.of so that it has the same form as the
        // stored entries.
        return getUntypedList().indexOf(FloatValue.of(item), start);
    }

    public void insert(int index, float item)
    {
        getUntypedList().insert(index, FloatValue.of(item));
    }

    public void insertAll(int index, FloatList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public Iterator<Float> iterator()
    {
        return toGeneric().iterator();
    }

    public float last()
    {
        return FloatValue.getFloat(getUntypedList().last());
    }

    public int lastIndexOf(float item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(float item, int start)
    {
        return getUntypedList().lastIndexOf(FloatValue.of(item), start);
    }

    public float pop()
    {
        return FloatValue.getFloat(getUntypedList().pop());
    }

    public int push(float item)
    {
        return getUntypedList().push(FloatValue.of(item));
    }

    public FloatList reverse()
    {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, float item)
    {
        getUntypedList().set(index, FloatValue.of(item));
    }

    public static FloatList share(ListBase list)
    {
        // Filters like from, then calls shareWith(list) to tie the result to the source as
        // ListBase defines.
        FloatList result = from(list);
        result.shareWith(list);
        return result;
    }

    public float shift()
    {
        return FloatValue.getFloat(getUntypedList().shift());
    }

    public FloatList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public FloatList slice(int start, int end)
    {
        // The capacity is end - start, and addRange copies that range of boxed entries into the
        // new list.
        FloatList result = new FloatList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public FloatList sort()
    {
        getUntypedList().sort();
        return this;
    }

    public List<Float> toGeneric()
    {
        // The OfFloat view turns a null Float written through it into a null entry, and turns
        // entries back into Float on read.
        return new GenericList.OfFloat(this);
    }

    public int unshift(float item)
    {
        return getUntypedList().unshift(FloatValue.of(item));
    }

}
