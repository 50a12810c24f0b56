package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the typed <code>MultiPolygonCoordinates</code> class.
 * 
 * According to xScript schema definition, class <code>MultiPolygonCoordinates</code> is derived from <code>ListBase</code>
 * and inherits all properties and methods defined for the latter.
 */
public class MultiPolygonCoordinates extends ListBase implements Iterable<PolygonCoordinates> {
	public MultiPolygonCoordinates() {
		// Default initial capacity is 4 items. The list still grows past it as items are added.
		this(4);
	}
	/** Constructs an empty list with the given initial capacity. A value of <code>Integer.MIN_VALUE</code>
	 * is used for the shared empty instance. */
	public MultiPolygonCoordinates(int capacity) {
		super(capacity);
	}

	/**
	 * Adds an item to this list.
	 */
	public MultiPolygonCoordinates add(PolygonCoordinates item) {
		// Items are stored as given, without boxing. Accessors cast back to PolygonCoordinates
		// after NullableObject.getValue.
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Appends the contents of another list.
	 */
	public MultiPolygonCoordinates addAll(MultiPolygonCoordinates list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a copy of this list.
	 */
	public MultiPolygonCoordinates copy() {
		return slice(0);
	}

	/**
	 * Returns first list item or throws an exception.
	 */
	public PolygonCoordinates first() {
		// The cast throws ClassCastException if the shared list holds an item of another type at
		// this position.
		return (PolygonCoordinates)NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Creates a list holding the <code>PolygonCoordinates</code> items of the given list.
	 */
	public static MultiPolygonCoordinates from(ListBase source) {
		MultiPolygonCoordinates result = new MultiPolygonCoordinates();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// Only PolygonCoordinates instances are copied. Null items and items of other types
			// fail the instanceof test and are skipped, so the result can be shorter than the
			// source.
			if (item instanceof PolygonCoordinates) {
				result.add((PolygonCoordinates)NullableObject.getValue(item));
			}
		}
		return result;
	}

	/**
	 * Returns the item at the given index or throws an exception.
	 */
	public PolygonCoordinates get(int index) {
		return (PolygonCoordinates)NullableObject.getValue(getUntypedList().get(index));
	}

	/**
	 * Returns an empty instance of this list type. This instance is shallow and immutable.
	 */
	public static MultiPolygonCoordinates getEmpty() {
		return empty_;
	}

	/**
	 * Returns a flag indicating whether this list contains a given item.
	 */
	public boolean includes(PolygonCoordinates item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds an item in this list.
	 */
	public int indexOf(PolygonCoordinates item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds an item in this list, starting at the given index.
	 */
	public int indexOf(PolygonCoordinates item, int start) {
		// The item is passed through unchanged, so a match depends on how the untyped list
		// compares PolygonCoordinates items.
		return getUntypedList().indexOf(item, start);
	}

	/**
	 * Inserts an item to this list at a given position.
	 */
	public void insert(int index, PolygonCoordinates item) {
		getUntypedList().insert(index, item);
	}

	/**
	 * Inserts the contents of another list at a given position.
	 */
	public void insertAll(int index, MultiPolygonCoordinates list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<PolygonCoordinates> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns last list item or throws an exception.
	 */
	public PolygonCoordinates last() {
		return (PolygonCoordinates)NullableObject.getValue(getUntypedList().last());
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction.
	 */
	public int lastIndexOf(PolygonCoordinates item) {
		// Integer.MAX_VALUE is passed as the start so that no item is excluded by the start bound.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction starting
	 * at the given index.
	 */
	public int lastIndexOf(PolygonCoordinates item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Removes and returns last list item.
	 */
	public PolygonCoordinates pop() {
		return (PolygonCoordinates)NullableObject.getValue(getUntypedList().pop());
	}

	/**
	 * Adds an item to the end of this list.
	 */
	public int push(PolygonCoordinates item) {
		return getUntypedList().push(item);
	}

	/**
	 * Reverses the order of the list items.
	 */
	public MultiPolygonCoordinates reverse() {
		getUntypedList().reverse();
		return this;
	}

	/**
	 * Replaces the item at the given index.
	 */
	public void set(int index, PolygonCoordinates item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Creates a shallow proxy of the given list.
	 */
	public static MultiPolygonCoordinates share(ListBase list) {
		MultiPolygonCoordinates result = from(list);
		// The filtered copy is built first and only then linked to the source through shareWith.
		result.shareWith(list);
		return result;
	}

	/**
	 * Removes and returns the first list item.
	 */
	public PolygonCoordinates shift() {
		return (PolygonCoordinates)NullableObject.getValue(getUntypedList().shift());
	}

	/**
	 * Returns a slice of this list starting at the given index.
	 */
	public MultiPolygonCoordinates slice(int start) {
		// Integer.MAX_VALUE as end takes everything from start onward. copy() relies on this with
		// start 0.
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Returns a slice of this list starting at the given index and ending before
	 * the end index.
	 */
	public MultiPolygonCoordinates slice(int start, int end) {
		// Initial capacity is end - start, for example slice(1, 4) reserves 3.
		MultiPolygonCoordinates result = new MultiPolygonCoordinates(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	/**
	 * Sorts items in this list.
	 */
	public MultiPolygonCoordinates sort() {
		getUntypedList().sort();
		return this;
	}

	public List<PolygonCoordinates> toGeneric() {
		// Iteration goes through this GenericList wrapper of the list.
		return new GenericList<PolygonCoordinates>(this);
	}

	/**
	 * Inserts an item to the beginning of this list.
	 */
	public int unshift(PolygonCoordinates item) {
		return getUntypedList().unshift(item);
	}

	/**
	 * Integer.MIN_VALUE is the marker value ListBase receives for the shared empty instance
	 * returned by getEmpty.
	 */
	private static MultiPolygonCoordinates empty_ = new MultiPolygonCoordinates(Integer.MIN_VALUE);
}
