/*
 * Typed DataMethod list over ListBase. Each operation delegates to the untyped list, and reads
 * cast the result after unwrapping it through NullableObject.getValue. Mutators such as add,
 * addAll, reverse and sort return this so calls can be chained. copy and slice build new lists,
 * and from keeps only the DataMethod items of any ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMethodList extends ListBase implements Iterable<DataMethod>
{
	public DataMethodList()
	{
		// The default capacity is 4.
		this(4);
	}

	public DataMethodList(final int capacity_)
	{
		super(capacity_);
	}

	public DataMethodList add(final DataMethod item_)
	{
		getUntypedList().add(item_);
		return this;
	}

	public DataMethodList addAll(final DataMethodList list_)
	{
		getUntypedList().addAll(list_.getUntypedList());
		return this;
	}

	/**
	 * A slice from 0 to the end, which gives a new list holding the same DataMethod objects.
	 */
	public DataMethodList copy()
	{
		return this.slice(0);
	}

	public DataMethod first()
	{
		return (DataMethod)NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Items that are not a DataMethod are skipped; a null item fails instanceof, so nulls are
	 * dropped as well.
	 */
	public static DataMethodList from(final ListBase list_)
	{
		DataMethodList result = new DataMethodList();
		UntypedList untyped = list_.getUntypedList();
		int count = untyped.length();
		for(int index = 0; index < count; index++)
		{
			Object item = untyped.get(index);
			if(item instanceof DataMethod)
			{
				DataMethod method = (DataMethod)NullableObject.getValue(item);				
				result.add(method);
			}
		}
		return result;	
	}

	public DataMethod get(final int index_)
	{
		return (DataMethod)NullableObject.getValue(getUntypedList().get(index_));
	}

	/**
	 * Supplies the comparer that orders methods by getName.
	 */
	public Comparer getComparer()
	{
		return DataMethodList_SortByName.getSingleton();
	}

	/**
	 * The same instance is returned on every getEmpty call.
	 */
	private static DataMethodList empty_ = new DataMethodList(Integer.MIN_VALUE);

	public static DataMethodList getEmpty()
	{
		return empty_;
	}

	public boolean includes(final DataMethod item_)
	{
		return indexOf(item_) != -1;
	}

	public int indexOf(final DataMethod item_)
	{
		return this.indexOf(item_, 0);
	}

	public int indexOf(final DataMethod item_, final int start_)
	{
		return getUntypedList().indexOf(item_, start_);
	}

	public void insert(final int index_, final DataMethod item_)
	{
		getUntypedList().insert(index_, item_);
	}

	public void insertAll(final int index_, final DataMethodList list_)
	{
		getUntypedList().insertAll(index_, list_.getUntypedList());
	}

	/**
	 * Each call wraps the list in a new GenericList and iterates over that wrapper.
	 */
	public Iterator<DataMethod> iterator()
	{
		return this.toGeneric().iterator();
	}

	public DataMethod last()
	{
		return (DataMethod)NullableObject.getValue(getUntypedList().last());
	}

	public int lastIndexOf(final DataMethod item_)
	{
		// Integer.MAX_VALUE as the start lets the search begin at the end of the list.
		return this.lastIndexOf(item_, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final DataMethod item_, final int start_)
	{
		return getUntypedList().lastIndexOf(item_, start_);
	}

	public DataMethod pop()
	{
		return (DataMethod)NullableObject.getValue(getUntypedList().pop());
	}

	public int push(final DataMethod item_)
	{
		return getUntypedList().push(item_);
	}

	public DataMethodList reverse()
	{
		getUntypedList().reverse();
		return this;
	}

	public void set(final int index_, final DataMethod item_)
	{
		getUntypedList().set(index_, item_);
	}

	/**
	 * Filters like from, then also links the result to the source list through shareWith.
	 */
	public static DataMethodList share(final ListBase list_)
	{
		DataMethodList result = DataMethodList.from(list_);
		result.shareWith(list_);
		return result;
	}

	public DataMethod shift()
	{
		return (DataMethod)NullableObject.getValue(getUntypedList().shift());
	}

	public DataMethodList slice(final int start_)
	{
		return this.slice(start_, Integer.MAX_VALUE);
	}

	/**
	 * The difference end_ - start_ is passed as the new list's capacity, and addRange copies the
	 * items between the two indexes.
	 */
	public DataMethodList slice(final int start_, final int end_)
	{
		DataMethodList result = new DataMethodList(end_ - start_);
		result.getUntypedList().addRange(getUntypedList(), start_, end_);
		return result;
	}

	public DataMethodList sort()
	{
		getUntypedList().sort();
		return this;
	}

	public List<DataMethod> toGeneric()
	{
		return new GenericList<DataMethod>(this);
	}

	public int unshift(final DataMethod item_)
	{
		return getUntypedList().unshift(item_);
	}

}
