/*
 * Typed list of EnumType over the untyped list of ListBase: writes store the item directly, and
 * reads unwrap through NullableObject.getValue and cast back. Query, copy and reorder methods
 * delegate to the untyped list, and getComparer supplies the name ordering of
 * EnumTypeList_SortByName.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EnumTypeList extends ListBase implements Iterable<com.sap.xscript.data.EnumType>
{
    // -------------------- fields --------------------
    
    private static EnumTypeList empty_ = new EnumTypeList(Integer.MIN_VALUE);
    
    // -------------------- life cycle --------------------
    
    public EnumTypeList()
    {
        this(4);
    }
    
    public EnumTypeList(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
	public EnumTypeList add(EnumType item)
	{
		getUntypedList().add(item);
		return this;
	}

	public EnumTypeList addAll(EnumTypeList list)
	{
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public EnumTypeList copy()
	{
		// Delegates to slice(0), whose end is Integer.MAX_VALUE.
		return slice(0);
	}

	public EnumType first()
	{
		return (EnumType) NullableObject.getValue(getUntypedList().first());
	}

	public static EnumTypeList from(ListBase param_list)
	{
		EnumTypeList result = new EnumTypeList();
		UntypedList list = param_list.getUntypedList();
		final int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// Items that are not EnumType, null included, are skipped, so the result can be
			// shorter than the source.
			if (item instanceof EnumType) {
				final EnumType typed = (EnumType)NullableObject.getValue(item);
				result.add(typed);
			}
		}
		return result;
	}

	public EnumType get(int index)
	{
		return (EnumType) NullableObject.getValue(getUntypedList().get(index));
	}

	@Override
	public Comparer getComparer()
	{
		// Orders by getName, which for EnumType is the qualified name.
		return EnumTypeList_SortByName.getSingleton();
	}

	public static EnumTypeList getEmpty()
	{
		return empty_;
	}

	public boolean includes(EnumType item)
	{
		return indexOf(item) != -1;
	}

	public int indexOf(EnumType item)
	{
		return indexOf(item, 0);
	}

	public int indexOf(EnumType item, int start)
	{
		return getUntypedList().indexOf(item, start);
	}

	public void insert(int index, EnumType item)
	{
		getUntypedList().insert(index, item);
	}

	public void insertAll(int index, EnumTypeList list)
	{
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<EnumType> iterator()
	{
		// Each call wraps this list in a new GenericList and iterates that wrapper.
		return toGeneric().iterator();
	}

	public EnumType last()
	{
		return (EnumType) NullableObject.getValue(getUntypedList().last());
	}

	public int lastIndexOf(EnumType item)
	{
		// Integer.MAX_VALUE as start places the search start past any index.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(EnumType item, int start)
	{
		return getUntypedList().lastIndexOf(item, start);
	}

	public EnumType pop()
	{
		return (EnumType) NullableObject.getValue(getUntypedList().pop());
	}

	public int push(EnumType item)
	{
		return getUntypedList().push(item);
	}

	public EnumTypeList reverse()
	{
		getUntypedList().reverse();
		return this;
	}

	public void set(int index, EnumType item)
	{
		getUntypedList().set(index, item);
	}

	public static EnumTypeList share(ListBase list)
	{
		// The filtered copy is made by from before shareWith is called with the source list.
		EnumTypeList result = from(list);
		result.shareWith(list);
		return result;
	}

	public EnumType shift()
	{
		return (EnumType) NullableObject.getValue(getUntypedList().shift());
	}

	public EnumTypeList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public EnumTypeList slice(int start, int end)
	{
		// The capacity hint is end - start before any bounds check; slice(2) passes
		// Integer.MAX_VALUE - 2, and a start of -1 makes it overflow to Integer.MIN_VALUE.
		EnumTypeList result = new EnumTypeList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	public EnumTypeList sort()
	{
		getUntypedList().sort();
		return this;
	}

	public List<EnumType> toGeneric()
	{
		return new GenericList<com.sap.xscript.data.EnumType>(this);
	}

	public int unshift(EnumType item)
	{
		return getUntypedList().unshift(item);
	}
}
