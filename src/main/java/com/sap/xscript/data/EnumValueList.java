/*
 * Typed list of EnumValue over the untyped list of ListBase, used by EnumType as the ordered
 * member list that withNumber scans by index. Writes store items directly, reads unwrap through
 * NullableObject.getValue and cast, and copy, slice and query methods delegate to the untyped
 * list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumValueList extends ListBase implements Iterable<com.sap.xscript.data.EnumValue>
{
    // -------------------- fields --------------------
    
    private static EnumValueList empty_ = new EnumValueList(Integer.MIN_VALUE);
    
    // -------------------- life cycle --------------------
    
    public EnumValueList()
    {
        this(4);
    }
    
    public EnumValueList(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
	public EnumValueList add(EnumValue item)
	{
		getUntypedList().add(item);
		return this;
	}

	public EnumValueList addAll(EnumValueList list)
	{
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public EnumValueList copy()
	{
		// Delegates to slice(0), whose end is Integer.MAX_VALUE.
		return slice(0);
	}

	public EnumValue first()
	{
		return (EnumValue) NullableObject.getValue(getUntypedList().first());
	}

	public static EnumValueList from(ListBase param_list)
	{
		EnumValueList result = new EnumValueList();
		UntypedList list = param_list.getUntypedList();
		final int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// Null and non-EnumValue items are skipped, so the result can be shorter than the
			// source.
			if (item instanceof EnumValue) {
				final EnumValue typed = (EnumValue)NullableObject.getValue(item);
				result.add(typed);
			}
		}
		return result;
	}

	public EnumValue get(int index)
	{
		return (EnumValue) NullableObject.getValue(getUntypedList().get(index));
	}

	public static EnumValueList getEmpty()
	{
		return empty_;
	}

	public boolean includes(EnumValue item)
	{
		return indexOf(item) != -1;
	}

	public int indexOf(EnumValue item)
	{
		return indexOf(item, 0);
	}

	public int indexOf(EnumValue item, int start)
	{
		return getUntypedList().indexOf(item, start);
	}

	public void insert(int index, EnumValue item)
	{
		getUntypedList().insert(index, item);
	}

	public void insertAll(int index, EnumValueList list)
	{
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<EnumValue> iterator()
	{
		// Each call builds a new GenericList wrapper around this list and iterates that.
		return toGeneric().iterator();
	}

	public EnumValue last()
	{
		return (EnumValue) NullableObject.getValue(getUntypedList().last());
	}

	public int lastIndexOf(EnumValue item)
	{
		// Starts at Integer.MAX_VALUE so the start lies past any index.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(EnumValue item, int start)
	{
		return getUntypedList().lastIndexOf(item, start);
	}

	public EnumValue pop()
	{
		return (EnumValue) NullableObject.getValue(getUntypedList().pop());
	}

	public int push(EnumValue item)
	{
		return getUntypedList().push(item);
	}

	public EnumValueList reverse()
	{
		getUntypedList().reverse();
		return this;
	}

	public void set(int index, EnumValue item)
	{
		getUntypedList().set(index, item);
	}

	public static EnumValueList share(ListBase list)
	{
		// from filters the items before shareWith is called with the source list.
		EnumValueList result = from(list);
		result.shareWith(list);
		return result;
	}

	public EnumValue shift()
	{
		return (EnumValue) NullableObject.getValue(getUntypedList().shift());
	}

	public EnumValueList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public EnumValueList slice(int start, int end)
	{
		// The capacity hint is end - start, for example Integer.MAX_VALUE for slice(0), and
		// addRange gets the same unclamped end.
		EnumValueList result = new EnumValueList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	public EnumValueList sort()
	{
		getUntypedList().sort();
		return this;
	}

	public List<EnumValue> toGeneric()
	{
		return new GenericList<com.sap.xscript.data.EnumValue>(this);
	}

	public int unshift(EnumValue item)
	{
		return getUntypedList().unshift(item);
	}
}
