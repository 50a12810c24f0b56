package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of EntityType's.
 */
public class EntityTypeList extends ListBase
	implements Iterable<EntityType>
{
	/**
	 * Constructs an empty list with default capacity.
	 */
	public EntityTypeList()
	{
		// Default capacity is 4 when none is given.
		this(4);
	}
	
	/**
	 * Constructs an empty list of the given capacity.
	 * @param capacity Capacity of the newly constructed list.
	 */
	public EntityTypeList(int capacity)
	{
		super(capacity);
	}
	
	/**
	 * Adds item to the list
	 * @param item Item to be added.
	 */
	public EntityTypeList add(EntityType item)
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
	public EntityTypeList addAll(EntityTypeList list)
	{
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}
	
	/**
	 * Copies this list.
	 * @return New List.
	 */
	public EntityTypeList copy()
	{
		// A copy is a slice from index 0 to Integer.MAX_VALUE, which spans the whole list.
		return slice(0);
	}
	
	/**
	 * Returns first item from the list.
	 */
	public EntityType first()
	{
		// The raw element goes through NullableObject.getValue before the cast, and an element of
		// any other type fails with ClassCastException.
		return (EntityType) NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 */	 
	public static EntityTypeList from(ListBase base)
	{
		// Builds a new list holding only the entries of base that are EntityType instances, in
		// their original order. Nulls and other types are dropped, so the result can be shorter
		// than base.
		EntityTypeList list = new EntityTypeList();
		final UntypedList source = base.getUntypedList();
		final int length = source.length();
		for (int i = 0; i < length; ++i)
		{
			final Object item = source.get(i);
			// The type test runs on the raw stored object before NullableObject.getValue, so it
			// alone decides which entries are kept.
			if (item instanceof EntityType)
			{	final EntityType iitem = (EntityType) NullableObject.getValue(item);
				list.add(iitem);
			}
		}
		return list;
	}
	
	/**
	 * Returns item with given index.
	 * @param idx Index of the item.
	 */
	public EntityType get(int idx)
	{
		return (EntityType) NullableObject.getValue(getUntypedList().get(idx));
	}
	
	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 */
	public Comparer getComparer()
	{
		// Returns one shared instance that orders EntityTypes by name.
		return EntityTypeList_SortByName.getSingleton();
	}
	
	/**
	 * Gets empty list.
	 */
	public static EntityTypeList getEmpty()
	{
		// Every call returns the same shared instance, so adding to it changes what all later
		// getEmpty callers see.
		return empty_;
	}
	
	/**
	 * Checks if given object is included in the list. Comparison is done by reference equality.
	 */
	public boolean includes(EntityType item)
	{
		// Any index from 0 up counts as found; only -1 means absent.
		return indexOf(item) != -1;
	}
	
	/**
	 * Find the first position of an item in the list. -1 is returned if item is not found. Comparison is done by
	 * reference equality.
	 * @param item The item to find.
	 */
	public int indexOf(EntityType item)
	{
		return indexOf(item, 0);
	}
	
	/**
	 * Find the position of an item in the list, starting from the given index. -1 is returned if item is not found.
	 * Comparison is done by reference equality.
	 * @param item The item to find.
	 * @param idx The index to start the search from.
	 */
	public int indexOf(EntityType item, int idx)
	{
		return getUntypedList().indexOf(item, idx);
	}
	
	/**
	 * Inserts a new item at the given index.
	 * @param idx The index where the item is to be placed.
	 * @param item The item to insert.
	 */
	public void insert(int idx, EntityType item)
	{
		getUntypedList().insert(idx, item);
	}
	
	/**
	 * Inserts the items in a list at a specific position.
	 * @param idx The index where the items are to be placed.
	 * @param list List of items to insert.
	 */
	public void insertAll(int idx, EntityTypeList list)
	{
		getUntypedList().insertAll(idx, list.getUntypedList());
	}
	
	public Iterator<EntityType> iterator()
	{
		// Each iteration gets its own GenericList wrapper through toGeneric.
		return toGeneric().iterator();
	}
	
	/**
	 * Returns last element of the list.
	 */
	public EntityType last()
	{
		return (EntityType) NullableObject.getValue(getUntypedList().last());
	}
	
	/**
	 * Finds the last occurence of item in the list. Returns -1 if not found. Comparison is done by reference equality.
	 * @param item Item to search for.
	 */
	public int lastIndexOf(EntityType item)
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
	public int lastIndexOf(EntityType item, int endIndex)
	{
		return getUntypedList().lastIndexOf(item, endIndex);
	}
	
	/**
	 * Removes last element of the list and returns it.
	 */
	public EntityType pop()
	{
		return (EntityType) NullableObject.getValue(getUntypedList().pop());
	}
	
	/**
	 * Adds an item to the end of the list.
	 * @param item Item to be added.
	 */
	public int push(EntityType item)
	{
		return getUntypedList().push(item);
	}
	
	/**
	 * Reverses order of elements in the list.
	 */
	public EntityTypeList reverse()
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
	public void set(int idx, EntityType item)
	{
		getUntypedList().set(idx, item);
	}
	
	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 */	 
	public static EntityTypeList share(ListBase base)
	{
		// from() runs first, keeping only EntityType entries, and only then is the new list passed
		// to shareWith together with base.
		EntityTypeList list = EntityTypeList.from(base);
		list.shareWith(base);
		return list;
	}
	
	/**
	 * Removes the first element of the list and returns it.
	 */
	public EntityType shift()
	{
		return (EntityType) NullableObject.getValue(getUntypedList().shift());
	}
	
	/**
	 * Returns a new list containing elements from the starting index to the end of this list.
	 * @param startIndex Starting index.
	 */
	public EntityTypeList slice(int startIndex)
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
	public EntityTypeList slice(int startIndex, int endIndex)
	{
		// Capacity is the requested span, e.g. slice(2, 5) passes 3. For slice(0) it is
		// Integer.MAX_VALUE whatever the list length.
		EntityTypeList res = new EntityTypeList(endIndex - startIndex);
		res.getUntypedList().addRange(getUntypedList(), startIndex, endIndex);
		return res;
	}
	
	/**
	 * Sorts elements of the list according to default comparer and returns this list.
	 */
	public EntityTypeList sort()
	{
		// Sorts in place and returns this, not a copy.
		getUntypedList().sort();
		return this;
	}
	
	/**
	 * Supposed as <em>private</em>: This function should not be invoked by user code.
	 * @suppress
	 */
	public List<EntityType> toGeneric()
	{
		return new GenericList<EntityType>(this);
	}
	
	/**
	 * Inserts given item at the beginning of the list.
	 * @param item Item to be added.
	 */
	public int unshift(EntityType item)
	{
		return getUntypedList().unshift(item);
	}

	/**
	 * Built with capacity Integer.MIN_VALUE and shared by every getEmpty caller.
	 */
	private static EntityTypeList empty_ = new EntityTypeList(Integer.MIN_VALUE);
}
