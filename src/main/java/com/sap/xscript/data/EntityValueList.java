package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A typed view over an untyped list of entities. It also carries paging and delta metadata from
 * the most recent request.
 */
public class EntityValueList extends ListBase implements Iterable<EntityValue> {
	private static DataType TYPE_ = DataType.listOf(DataType.forCode(50));
	/**
	 * The shared empty instance is built with capacity Integer.MIN_VALUE. Whatever ListBase does
	 * with that value, the instance is shared, so callers must not add to it.
	 */
	private static EntityValueList empty_ = new EntityValueList(Integer.MIN_VALUE);
	/**
	 * Each list starts with the shared list-of-entity type. withType and withItemType replace it
	 * for this instance only.
	 */
	private DataType my_type = TYPE();
	protected boolean isDeferred_;
	protected int totalCount_;
	protected String nextLink_;
	protected String readLink_;
	protected String deltaLink_;
	protected ChangedLinkList changedLinks_;

	private static DataType TYPE() {
		return TYPE_;
	}

	/**
	 * Initializes the instance of <code>EntityValueList</code>.
	 *
	 * @param capacity - Provides the initial capacity of the list.
	 */
	public EntityValueList(int capacity) {
		super(capacity);
	}

	/**
	 * Initializes the instance of <code>EntityValueList</code>
	 * with a default capacity of 4.
	 */
	public EntityValueList() {
		this(4);
	}

	/**
	 * Appends an item to the end of the list.
	 *
	 * @param item -  The item to be appended to the list.
	 * @return The updated <code>EntityValueList</code> instance.
	 */
	public EntityValueList add(EntityValue item) {
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Copies all the items in the argument list into this list.
	 *
	 * @param list -  The list to be appended.
	 * @return The updated <code>EntityValueList</code> instance.
	 */
	public EntityValueList addAll(EntityValueList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a copy of the list.
	 *
	 * @return The new shallow copy.
	 */
	public EntityValueList copy() {
		return slice(0);
	}

	/**
	 * Gets the default iterator for the list.
	 *
	 * @return - The default iterator.
	 */
	public EntityValueList_IteratorWithoutNulls defaultIterator() {
		return withoutNulls();
	}

	/**
	 * Compares two entity value lists for equality.
	 * Two entity value lists are equal if they are
	 * both null, or both non-null with the same number of items,
	 * and for each index position the items are
	 * either both non-null and equal, or else both null.
	 *
	 * @param a - One of the lists to be compared.
	 * @param b - The other list to be compared.
	 * @return - <b>true</b> if the lists are equal;
	 * otherwise <b>false</b>.
	 */
	public static boolean equal(EntityValueList a, EntityValueList b) {
		boolean result = false;
		if (a == null || b == null) {
			result = (a == null) == (b == null);
		}
		else {
			int n = a.length();
			if (n == b.length()) {
				for (int i = 0; i < n; ++i) {
					EntityValue x = a.get(i);
					EntityValue y = b.get(i);
					// At each position both items must be null, or both non-null and equal by
					// EntityValue.equal.
					if (x == null || y == null ? (x == null) != (y == null) : !EntityValue.equal(x, y)) {
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Obtains the first item in the list.
	 *
	 * @return - The first item in the list.
	 */
	public EntityValue first() {
		return (EntityValue)getUntypedList().first();
	}

	/**
	 * Obtains the first item from the list which is not null.
	 * If the list contains only null items, returns null.
	 *
	 * @return - The first non-null item in the list.
	 */
	public EntityValue firstNonNull() {
		int n = length();
		for (int i = 0; i < n; ++i) {
			EntityValue value = get(i);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Initializes a new instance of <code>EntityValueList</code>
	 * from the entity values contained in another list.
	 *
	 * @param source - contains the source items.
	 * @return - The newly created list.
	 */
	public static EntityValueList from(ListBase source) {
		EntityValueList result = new EntityValueList();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; ++index) {
			Object item = list.get(index);
			if (item instanceof EntityValue) {
				EntityValue entity = (EntityValue)NullableObject.getValue(item);
				result.add(entity);
			}
		}
		return result;
	}

	/**
	 * Obtains the item at the given index position.
	 *
	 * @param index - The index position to obtain.
	 * @return - the item at the given index position.
	 */
	public EntityValue get(int index) {
		return (EntityValue)getUntypedList().get(index);
	}

	/**
	 * Gets the most recently received collection of changed links.
	 *
	 * @return - The most recently received collection of changed links.
	 */
	public ChangedLinkList getChangedLinks() {
		return changedLinks_;
	}

	/**
	 * Gets the underlying data type for this value.
	 *
	 * @return - The data type.
	 */
	@Override
	public DataType getDataType() {
		return getMy_type();
	}

	/**
	 * Gets the most recently received URI for data
	 * changed since an initial request.
	 *
	 * @return - The most recently received URI
	 * for data changed since an initial request.
	 */
	public String getDeltaLink() {
		return deltaLink_;
	}

	public static EntityValueList getEmpty() {
		return empty_;
	}
	private DataType getMy_type() {
		return my_type;
	}

	/**
	 * Gets the most recently received URI for more data.
	 *
	 * @return - The most recently received URI for more data.
	 */
	public String getNextLink() {
		return nextLink_;
	}

	/**
	 * Gets the most recently received URI used for the request.
	 *
	 * @return - The most recently received URI used for the request.
	 */
	public String getReadLink() {
		return readLink_;
	}
	/**
	 * Use this where a null item at the index is not expected.
	 */
	public EntityValue getRequired(int index) {
		return NullableObject.getValue(get(index));
	}

	/**
	 * Gets the most recently received total count of items
	 * for the request.
	 *
	 * @return - The most recently received total count of items
	 * for the request.
	 */
	public int getTotalCount() {
		return totalCount_;
	}

	/**
	 * Checks whether the list contains a particular item.
	 *
	 * @param item -  The item to look for.
	 * @return <b>true</b> if the item was found among the list contents.
	 */
	public boolean includes(EntityValue item) {
		return indexOf(item) != -1;
	}

	/**
	 * Returns the index position of a particular item in the list.
	 *
	 * @param item -  The item to look for.
	 * @return the index position where the item was found,
	 * or -1 if it was not found.
	 */
	public int indexOf(EntityValue item) {
		return indexOf(item, 0);
	}

	/**
	 * Returns the index position of a particular item in the list,
	 * starting from a given index position.
	 *
	 * @param item -  The item to look for.
	 * @param start -  The index position from which to begin looking.
	 * @return  the index position where the item was found,
	 * or -1 if it was not found.
	 */
	public int indexOf(EntityValue item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	/**
	 * Inserts an item into the list at a given index position.
	 *
	 * @param index -  The index position at which to insert.
	 * @param item -  The item to insert.
	 */
	public void insert(int index, EntityValue item) {
		getUntypedList().insert(index, item);
	}

	/**
	 * Inserts all the items in the argument list into this list.
	 *
	 * @param index -  The index position at which to insert.
	 * @param list -  The list to insert.
	 */
	public void insertAll(int index, EntityValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/**
	 * Gets whether this set of entities is deferred.
	 *
	 * @return - Whether this set of entities is deferred.
	 */
	public boolean isDeferred() {
		return isDeferred_;
	}

	/**
	 * Gets an iterator for this entity value list.
	 *
	 * @return - The iterator.
	 */
	@Override
	public Iterator<EntityValue> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Obtains the last item in the list.
	 *
	 * @return - The last item in the list.
	 */
	public EntityValue last() {
		return (EntityValue)getUntypedList().last();
	}

	/**
	 * Finds the last index position of a particular item in the list.
	 *
	 * @param item -  The item to look for.
	 * @return  the index position where the item was found,
	 * or -1 if it was not found.
	 */
	public int lastIndexOf(EntityValue item) {
		// Integer.MAX_VALUE as the start means the search begins from the end of the list.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds the last index position of a particular item in the list,
	 * up to a given index.
	 *
	 * @param item -  The item to look for.
	 * @param start -  The index position from which
	 *  to begin looking (backwards).
	 * @return  the index position where the item was found,
	 * or -1 if it was not found.
	 */
	public int lastIndexOf(EntityValue item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Obtains the last item from the list which is not null.
	 * If the list contains only null items, returns null.
	 *
	 * @return - The last non-null item in the list.
	 */
	public EntityValue lastNonNull() {
		int n = length();
		for (int i = n - 1; i >= 0; --i) {
			EntityValue value = get(i);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Removes the last item in the list and returns it.
	 *
	 * @return - The last item in the list.
	 */
	public EntityValue pop() {
		return (EntityValue)getUntypedList().pop();
	}

	/**
	 * Appends an item to the end of the list.
	 *
	 * @param item -  The item to append.
	 * @return The new length of the list.
	 */
	public int push(EntityValue item) {
		return getUntypedList().push(item);
	}

	/**
	 * Reverses the contents of the list.
	 *
	 * @return The updated <code>EntityValueList</code> instance.
	 */
	public EntityValueList reverse() {
		getUntypedList().reverse();
		return this;
	}

	/**
	 * Sets the value of the item at a given
	 * index position.
	 *
	 * @param index -  The index position to set.
	 * @param item -  The item to set.
	 */
	public void set(int index, EntityValue item) {
		getUntypedList().set(index, item);
	}

	public void setChangedLinks(ChangedLinkList value) {
		changedLinks_ = value;
	}
	/**
	 * Sets whether this set of entities is deferred.
	 *
	 * @param value - Whether this set of entities is deferred.
	 */
	public void setDeferred(boolean value) {
		isDeferred_ = value;
	}

	/**
	 * Sets the URI for data changed since an initial request.
	 *
	 * @param value - The URI for data changed since an initial request.
	 */
	public void setDeltaLink(String value) {
		deltaLink_ = value;
	}

	private void setMy_type(DataType value) {
		my_type = value;
	}

	/**
	 * Sets the URI for more data.
	 *
	 * @param value - The URI for more data.
	 */
	public void setNextLink(String value) {
		nextLink_ = value;
	}

	/**
	 * Sets the URI used for the request.
	 *
	 * @param value - The URI used for the request.
	 */
	public void setReadLink(String value) {
		readLink_ = value;
	}

	/**
	 * Sets the total count of items for the request.
	 *
	 * @param value - The total count of items for the request.
	 */
	public void setTotalCount(int value) {
		totalCount_ = value;
	}

	/**
	 * Creates a new list from the entity values in <code>list</code>
	 * and shares it with <code>list</code>.
	 *
	 * @param list - The source object from which to create a new list.
	 * @return - A new list shared with <code>list</code>.
	 */
	public static EntityValueList share(ListBase list) {
		EntityValueList result = from(list);
		result.shareWith(list);
		return result;
	}

	/**
	 * Removes the first item in the list and returns it.
	 *
	 * @return - The first item in the list.
	 */
	public EntityValue shift() {
		return (EntityValue)getUntypedList().shift();
	}

	/**
	 * Obtains a sequence of items from the list.
	 *
	 * @param start -  The index position at which to start.
	 * @return  the new list with a shallow copy of the sequence
	 * from the original list starting from <code>start</code>.
	 */
	public EntityValueList slice(int start) {
		// Integer.MAX_VALUE as the end means "to the end of the list".
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Obtains a sequence of items from the list,
	 * specifying the start and end index position.
	 *
	 * @param start -  The index position at which to start.
	 * @param end -  The index position at which to end.
	 * @return  the new list with a shallow copy of the sequence
	 * from the original list from <code>start</code> up to,
	 * but not including, <code>end</code>.
	 */
	public EntityValueList slice(int start, int end) {
		// The capacity is end - start, which is very large when end is Integer.MAX_VALUE. It
		// serves only as the initial size hint; addRange decides which items are copied.
		EntityValueList result = new EntityValueList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	/**
	 * Sorts the list object containing the items, using the default ordering.
	 *
	 * @return The updated <code>EntityValueList</code> instance.
	 */
	public EntityValueList sort() {
		getUntypedList().sort();
		return this;
	}
	public List<EntityValue> toGeneric() {
		return new GenericList<EntityValue>(this);
	}

	/**
	 * Inserts an item at the start of the list.
	 *
	 * @param item -  The item to insert.
	 * @return The new length of the list.
	 */
	public int unshift(EntityValue item) {
		return getUntypedList().unshift(item);
	}
	/**
	 * Sets the element type: the list type becomes a list of the given type. withType instead sets
	 * the whole list type directly.
	 */
	public EntityValueList withItemType(DataType type) {
		setMy_type(DataType.listOf(type));
		return this;
	}

	/**
	 * Gets an iterator for this entity value list that includes null items.
	 *
	 * @return - The iterator.
	 */
	public EntityValueList_IteratorWithNulls withNulls() {
		return new EntityValueList_IteratorWithNulls(this);
	}
	public EntityValueList withType(DataType type) {
		setMy_type(type);
		return this;
	}

	/**
	 * Gets an iterator for this entity value list that skips null items.
	 *
	 * @return - The iterator.
	 */
	public EntityValueList_IteratorWithoutNulls withoutNulls() {
		return new EntityValueList_IteratorWithoutNulls(this);
	}
}
