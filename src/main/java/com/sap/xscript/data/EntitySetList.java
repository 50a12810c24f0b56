package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of EntitySet's.
 */
public class EntitySetList extends ListBase
	implements Iterable<EntitySet>
{
	/**
	 * Constructs an empty list with default capacity.
	 */
	public EntitySetList()
	{
		// Default capacity is 4 when none is given.
		this(4);
	}
	
	/**
	 * Constructs an empty list of the given capacity.
	 * @param capacity Capacity of the newly constructed list.
	 */
	public EntitySetList(int capacity)
	{
		super(capacity);
	}
	
	/**
	 * Adds item to the list
	 * @param item Item to be added.
	 */
	public EntitySetList add(EntitySet item)
	{
		// Returns this so calls can be chained. push, by contrast, returns the untyped list's
		// result.
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Adds other list to the list
	 * @param list List to be added.
	 */
	public EntitySetList addAll(EntitySetList list)
	{
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}
	
	/**
	 * Copies this list.
	 * @return New List.
	 */
	public EntitySetList copy()
	{
		// A copy is a slice from index 0 to Integer.MAX_VALUE, which spans the whole list.
		return slice(0);
	}
	
	/**
	 * Returns first item from the list.
	 */
	public EntitySet first()
	{
		// The raw element goes through NullableObject.getValue before the cast, and an element of
		// any other type fails with ClassCastException.
		return (EntitySet) NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 */	 
	public static EntitySetList from(ListBase base)
	{
		// Builds a new list holding only the entries of base that are EntitySet instances, in
		// their original order. Nulls and other types are dropped, so the result can be shorter
		// than base.
		EntitySetList list = new EntitySetList();
		final UntypedList source = base.getUntypedList();
		final int length = source.length();
		for (int i = 0; i < length; ++i)
		{
			final Object item = source.get(i);
			// The type test runs on the raw stored object before NullableObject.getValue, so it
			// alone decides which entries are kept.
			if (item instanceof EntitySet)
			{	final EntitySet iitem = (EntitySet) NullableObject.getValue(item);
				list.add(iitem);
			}
		}
		return list;
	}
	
	/**
	 * Returns item with given index.
	 * @param idx Index of the item.
	 */
	public EntitySet get(int idx)
	{
		return (EntitySet) NullableObject.getValue(getUntypedList().get(idx));
	}
	
	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 */
	public Comparer getComparer()
	{
		// Returns one shared instance that orders EntitySets by name.
		return EntitySetList_SortByName.getSingleton();
	}
	
	/**
	 * Gets empty list.
	 */
	public static EntitySetList getEmpty()
	{
		// Every call returns the same shared instance, so adding to it changes what all later
		// getEmpty callers see.
		return empty_;
	}
	
	/**
	 * Checks if given object is included in the list. Comparison is done by reference equality.
	 */
	public boolean includes(EntitySet item)
	{
		// Any index from 0 up counts as found; only -1 means absent.
		return indexOf(item) != -1;
	}
	
	/**
	 * Find the first position of an item in the list. -1 is returned if item is not found. Comparison is done by
	 * reference equality.
	 * @param item The item to find.
	 */
	public int indexOf(EntitySet item)
	{
		return indexOf(item, 0);
	}
	
	/**
	 * Find the position of an item in the list, starting from the given index. -1 is returned if item is not found.
	 * Comparison is done by reference equality.
	 * @param item The item to find.
	 * @param idx The index to start the search from.
	 */
	public int indexOf(EntitySet item, int idx)
	{
		return getUntypedList().indexOf(item, idx);
	}
	
	/**
	 * Inserts a new item at the given index.
	 * @param idx The index where the item is to be placed.
	 * @param item The item to insert.
	 */
	public void insert(int idx, EntitySet item)
	{
		getUntypedList().insert(idx, item);
	}
	
	/**
	 * Inserts the items in a list at a specific position.
	 * @param idx The index where the items are to be placed.
	 * @param list List of items to insert.
	 */
	public void insertAll(int idx, EntitySetList list)
	{
		getUntypedList().insertAll(idx, list.getUntypedList());
	}
	
	public Iterator<EntitySet> iterator()
	{
		// Each iteration gets its own GenericList wrapper through toGeneric.
		return toGeneric().iterator();
	}
	
	/**
	 * Returns last element of the list.
	 */
	public EntitySet last()
	{
		return (EntitySet) NullableObject.getValue(getUntypedList().last());
	}
	
	/**
	 * Finds the last occurence of item in the list. Returns -1 if not found. Comparison is done by reference equality.
	 * @param item Item to search for.
	 */
	public int lastIndexOf(EntitySet item)
	{
		// Integer.MAX_VALUE as endIndex starts the backward search at the last element.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	/**
	 * Finds the last occurence of item in the list, starting backwards from endIndex position. Returns -1 if not
	 * found. Comparison is done by reference equality.
	 * @param item Item to search for.
	 * @param endIndex Points out the position where search is started. If endIndex value is bigger than the list 
	 * length, the search is started from the last position available in the list.
	 */
	public int lastIndexOf(EntitySet item, int endIndex)
	{
		return getUntypedList().lastIndexOf(item, endIndex);
	}
	
	/**
	 * Removes last element of the list and returns it.
	 */
	public EntitySet pop()
	{
		return (EntitySet) NullableObject.getValue(getUntypedList().pop());
	}
	
	/**
	 * Adds an item to the end of the list.
	 * @param item Item to be added.
	 */
	public int push(EntitySet item)
	{
		return getUntypedList().push(item);
	}
	
	/**
	 * Reverses order of elements in the list.
	 */
	public EntitySetList reverse()
	{
		// Reverses in place; the result is this list, not a copy.
		getUntypedList().reverse();
		return this;
	}
	
	/**
	 * Stores item with given index.
	 * @param idx Index of the item.
	 * @param item Item to be stored.
	 */
	public void set(int idx, EntitySet item)
	{
		getUntypedList().set(idx, item);
	}
	
	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 */	 
	public static EntitySetList share(ListBase base)
	{
		// from() runs first, keeping only EntitySet entries, and only then is the new list passed
		// to shareWith together with base.
		EntitySetList list = EntitySetList.from(base);
		list.shareWith(base);
		return list;
	}
	
	/**
	 * Removes the first element of the list and returns it.
	 */
	public EntitySet shift()
	{
		return (EntitySet) NullableObject.getValue(getUntypedList().shift());
	}
	
	/**
	 * Returns a new list containing elements from the starting index to the end of this list.
	 * @param startIndex Starting index.
	 */
	public EntitySetList slice(int startIndex)
	{
		// Integer.MAX_VALUE as endIndex is clamped to the list length.
		return slice(startIndex, Integer.MAX_VALUE);
	}

	/**
	 * Returns a new list containing elements from the starting index to endIndex of this list. If endIndex is larger
	 * than the list length, it is adjusted to latest position in the list.
	 * @param startIndex Starting index.
	 * @param endIndex Ending index (non-inclusive).
	 */
	public EntitySetList slice(int startIndex, int endIndex)
	{
		// Capacity is the requested span, e.g. slice(2, 5) passes 3. For slice(0) it is
		// Integer.MAX_VALUE whatever the list length.
		EntitySetList res = new EntitySetList(endIndex - startIndex);
		res.getUntypedList().addRange(getUntypedList(), startIndex, endIndex);
		return res;
	}
	
	/**
	 * Sorts elements of the list according to default comparer and returns this list.
	 */
	public EntitySetList sort()
	{
		// Sorts in place and returns this, not a copy.
		getUntypedList().sort();
		return this;
	}
	
	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 * @suppress
	 */
	public List<EntitySet> toGeneric()
	{
		return new GenericList<EntitySet>(this);
	}
	
	/**
	 * Inserts given item at the beginning of the list.
	 * @param item Item to be added.
	 */
	public int unshift(EntitySet item)
	{
		return getUntypedList().unshift(item);
	}

	/**
	 * Built with capacity Integer.MIN_VALUE and shared by every getEmpty caller.
	 */
	private static EntitySetList empty_ = new EntitySetList(Integer.MIN_VALUE);
}
