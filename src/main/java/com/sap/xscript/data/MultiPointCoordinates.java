package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the typed <code>MultiPointCoordinates</code> class.
 * 
 * According to xScript schema definition, class <code>MultiPointCoordinates</code> is derived from <code>ListBase</code>
 * and inherits all properties and methods defined for the latter.
 */
public class MultiPointCoordinates extends ListBase implements Iterable<PointCoordinates> {
	public MultiPointCoordinates() {
		// Default initial capacity is 4 items. The list still grows past it as items are added.
		this(4);
	}
	/** Constructs an empty list with the given initial capacity. A value of <code>Integer.MIN_VALUE</code>
	 * is used for the shared empty instance. */
	public MultiPointCoordinates(int capacity) {
		super(capacity);
	}

	/**
	 * Adds an item to this list.
	 */
	public MultiPointCoordinates add(PointCoordinates item) {
		// Items are stored as given, without boxing. Accessors cast back to PointCoordinates after
		// NullableObject.getValue.
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Appends the contents of another list.
	 */
	public MultiPointCoordinates addAll(MultiPointCoordinates list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a copy of this list.
	 */
	public MultiPointCoordinates copy() {
		return slice(0);
	}

	/**
	 * Returns first list item or throws an exception.
	 */
	public PointCoordinates first() {
		// The cast throws ClassCastException if the shared list holds an item of another type at
		// this position.
		return (PointCoordinates)NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Creates a list holding the <code>PointCoordinates</code> items of the given list.
	 */
	public static MultiPointCoordinates from(ListBase source) {
		MultiPointCoordinates result = new MultiPointCoordinates();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// Only PointCoordinates instances are copied. Null items and items of other types fail
			// the instanceof test and are skipped, so the result can be shorter than the source.
			if (item instanceof PointCoordinates) {
				result.add((PointCoordinates)NullableObject.getValue(item));
			}
		}
		return result;
	}

	/**
	 * Returns the item at the given index or throws an exception.
	 */
	public PointCoordinates get(int index) {
		return (PointCoordinates)NullableObject.getValue(getUntypedList().get(index));
	}

	/**
	 * Returns an empty instance of this list type. This instance is shallow and immutable.
	 */
	public static MultiPointCoordinates getEmpty() {
		return empty_;
	}

	/**
	 * Returns a flag indicating whether this list contains a given item.
	 */
	public boolean includes(PointCoordinates item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds an item in this list.
	 */
	public int indexOf(PointCoordinates item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds an item in this list, starting at the given index.
	 */
	public int indexOf(PointCoordinates item, int start) {
		// The item is passed through unchanged, so a match depends on how the untyped list
		// compares PointCoordinates items.
		return getUntypedList().indexOf(item, start);
	}

	/**
	 * Inserts an item to this list at a given position.
	 */
	public void insert(int index, PointCoordinates item) {
		getUntypedList().insert(index, item);
	}

	/**
	 * Inserts the contents of another list at a given position.
	 */
	public void insertAll(int index, MultiPointCoordinates list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<PointCoordinates> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns last list item or throws an exception.
	 */
	public PointCoordinates last() {
		return (PointCoordinates)NullableObject.getValue(getUntypedList().last());
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction.
	 */
	public int lastIndexOf(PointCoordinates item) {
		// Integer.MAX_VALUE is passed as the start so that no item is excluded by the start bound.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction starting
	 * at the given index.
	 */
	public int lastIndexOf(PointCoordinates item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Removes and returns last list item.
	 */
	public PointCoordinates pop() {
		return (PointCoordinates)NullableObject.getValue(getUntypedList().pop());
	}

	/**
	 * Adds an item to the end of this list.
	 */
	public int push(PointCoordinates item) {
		return getUntypedList().push(item);
	}

	/**
	 * Reverses the order of the list items.
	 */
	public MultiPointCoordinates reverse() {
		getUntypedList().reverse();
		return this;
	}

	/**
	 * Replaces the item at the given index.
	 */
	public void set(int index, PointCoordinates item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Creates a shallow proxy of the given list.
	 */
	public static MultiPointCoordinates share(ListBase list) {
		MultiPointCoordinates result = from(list);
		// The filtered copy is built first and only then linked to the source through shareWith.
		result.shareWith(list);
		return result;
	}

	/**
	 * Removes and returns the first list item.
	 */
	public PointCoordinates shift() {
		return (PointCoordinates)NullableObject.getValue(getUntypedList().shift());
	}

	/**
	 * Returns a slice of this list starting at the given index.
	 */
	public MultiPointCoordinates slice(int start) {
		// Integer.MAX_VALUE as end takes everything from start onward. copy() relies on this with
		// start 0.
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Returns a slice of this list starting at the given index and ending before
	 * the end index.
	 */
	public MultiPointCoordinates slice(int start, int end) {
		// Initial capacity is end - start, for example slice(1, 4) reserves 3.
		MultiPointCoordinates result = new MultiPointCoordinates(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	/**
	 * Sorts items in this list.
	 */
	public MultiPointCoordinates sort() {
		getUntypedList().sort();
		return this;
	}

	public List<PointCoordinates> toGeneric() {
		// Iteration goes through this GenericList wrapper of the list.
		return new GenericList<PointCoordinates>(this);
	}

	/**
	 * Inserts an item to the beginning of this list.
	 */
	public int unshift(PointCoordinates item) {
		return getUntypedList().unshift(item);
	}

	/**
	 * Integer.MIN_VALUE is the marker value ListBase receives for the shared empty instance
	 * returned by getEmpty.
	 */
	private static MultiPointCoordinates empty_ = new MultiPointCoordinates(Integer.MIN_VALUE);
}
