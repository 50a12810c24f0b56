package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the typed <code>LongList</code> class.
 * 
 * According to xScript schema definition, class <code>LongList</code> is derived from <code>ListBase</code>
 * and inherits all properties and methods defined for the latter.
 */
public class LongList extends ListBase implements Iterable<Long> {
	public LongList() {
		// Default initial capacity is 4 items. The list still grows past it as items are added.
		this(4);
	}
	/** Constructs an empty list with the given initial capacity. A value of <code>Integer.MIN_VALUE</code>
	 * is used for the shared empty instance. */
	public LongList(int capacity) {
		super(capacity);
	}

	/**
	 * Adds an item to this list.
	 */
	public LongList add(long item) {
		// Items are stored boxed as LongValue, because the untyped list holds objects. Every
		// accessor below unboxes through LongValue.getLong.
		getUntypedList().add(LongValue.of(item));
		return this;
	}

	/**
	 * Appends the contents of another list.
	 */
	public LongList addAll(LongList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a copy of this list.
	 */
	public LongList copy() {
		return slice(0);
	}

	/**
	 * Returns first list item or throws an exception.
	 */
	public long first() {
		// LongValue.getLong checks for type code 8 before unboxing, so a foreign item in the
		// shared list fails here instead of returning a wrong number.
		return LongValue.getLong(getUntypedList().first());
	}

	/**
	 * Creates a list holding the <code>long</code> items of the given list.
	 */
	public static LongList from(ListBase source) {
		LongList result = new LongList();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// Only LongValue items are copied. Other items and null items are skipped, so the
			// result can be shorter than the source.
			if (item instanceof LongValue) {
				result.add(LongValue.getLong(NullableObject.getValue(item)));
			}
		}
		return result;
	}

	/**
	 * Returns the item at the given index or throws an exception.
	 */
	public long get(int index) {
		return LongValue.getLong(getUntypedList().get(index));
	}

	/**
	 * Returns an empty instance of this list type. This instance is shallow and immutable.
	 */
	public static LongList getEmpty() {
		return empty_;
	}

	/**
	 * Returns a flag indicating whether this list contains a given item.
	 */
	public boolean includes(long item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds an item in this list.
	 */
	public int indexOf(long item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds an item in this list, starting at the given index.
	 */
	public int indexOf(long item, int start) {
		// The search value is boxed into a new LongValue each call. A match therefore depends on
		// LongValue.equals comparing held values, not object identity.
		return getUntypedList().indexOf(LongValue.of(item), start);
	}

	/**
	 * Inserts an item to this list at a given position.
	 */
	public void insert(int index, long item) {
		getUntypedList().insert(index, LongValue.of(item));
	}

	/**
	 * Inserts the contents of another list at a given position.
	 */
	public void insertAll(int index, LongList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<Long> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns last list item or throws an exception.
	 */
	public long last() {
		return LongValue.getLong(getUntypedList().last());
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction.
	 */
	public int lastIndexOf(long item) {
		// Integer.MAX_VALUE is passed as the start so that no item is excluded by the start bound.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction starting
	 * at the given index.
	 */
	public int lastIndexOf(long item, int start) {
		return getUntypedList().lastIndexOf(LongValue.of(item), start);
	}

	/**
	 * Removes and returns last list item.
	 */
	public long pop() {
		return LongValue.getLong(getUntypedList().pop());
	}

	/**
	 * Adds an item to the end of this list.
	 */
	public int push(long item) {
		return getUntypedList().push(LongValue.of(item));
	}

	/**
	 * Reverses the order of the list items.
	 */
	public LongList reverse() {
		getUntypedList().reverse();
		return this;
	}

	/**
	 * Replaces the item at the given index.
	 */
	public void set(int index, long item) {
		getUntypedList().set(index, LongValue.of(item));
	}

	/**
	 * Creates a shallow proxy of the given list.
	 */
	public static LongList share(ListBase list) {
		LongList result = from(list);
		// The typed copy is built first and only then linked to the source through shareWith.
		result.shareWith(list);
		return result;
	}

	/**
	 * Removes and returns the first list item.
	 */
	public long shift() {
		return LongValue.getLong(getUntypedList().shift());
	}

	/**
	 * Returns a slice of this list starting at the given index.
	 */
	public LongList slice(int start) {
		// Integer.MAX_VALUE as end takes everything from start onward. copy() relies on this with
		// start 0.
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Returns a slice of this list starting at the given index and ending before
	 * the end index.
	 */
	public LongList slice(int start, int end) {
		// Initial capacity is end - start, for example slice(2, 5) reserves 3.
		LongList result = new LongList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	/**
	 * Sorts items in this list.
	 */
	public LongList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<Long> toGeneric() {
		// Iteration goes through this GenericList.OfLong wrapper of the list.
		return new GenericList.OfLong(this);
	}

	/**
	 * Inserts an item to the beginning of this list.
	 */
	public int unshift(long item) {
		return getUntypedList().unshift(LongValue.of(item));
	}

	/**
	 * Integer.MIN_VALUE is the marker value ListBase receives for the shared empty instance
	 * returned by getEmpty.
	 */
	private static LongList empty_ = new LongList(Integer.MIN_VALUE);
}
