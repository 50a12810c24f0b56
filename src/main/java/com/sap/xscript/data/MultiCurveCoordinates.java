package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the typed <code>MultiCurveCoordinates</code> class.
 * 
 * According to xScript schema definition, class <code>MultiCurveCoordinates</code> is derived from <code>ListBase</code>
 * and inherits all properties and methods defined for the latter.
 */
public class MultiCurveCoordinates extends ListBase implements Iterable<CurveCoordinates> {
	public MultiCurveCoordinates() {
		// Default initial capacity is 4 items. The list still grows past it as items are added.
		this(4);
	}
	/** Constructs an empty list with the given initial capacity. A value of <code>Integer.MIN_VALUE</code>
	 * is used for the shared empty instance. */
	public MultiCurveCoordinates(int capacity) {
		super(capacity);
	}

	/**
	 * Adds an item to this list.
	 */
	public MultiCurveCoordinates add(CurveCoordinates item) {
		// Items are stored as given, without boxing. Accessors cast back to CurveCoordinates after
		// NullableObject.getValue.
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Appends the contents of another list.
	 */
	public MultiCurveCoordinates addAll(MultiCurveCoordinates list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a copy of this list.
	 */
	public MultiCurveCoordinates copy() {
		return slice(0);
	}

	/**
	 * Returns first list item or throws an exception.
	 */
	public CurveCoordinates first() {
		// The cast throws ClassCastException if the shared list holds an item of another type at
		// this position.
		return (CurveCoordinates)NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Creates a list holding the <code>CurveCoordinates</code> items of the given list.
	 */
	public static MultiCurveCoordinates from(ListBase source) {
		MultiCurveCoordinates result = new MultiCurveCoordinates();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// Only CurveCoordinates instances are copied. Null items and items of other types fail
			// the instanceof test and are skipped, so the result can be shorter than the source.
			if (item instanceof CurveCoordinates) {
				result.add((CurveCoordinates)NullableObject.getValue(item));
			}
		}
		return result;
	}

	/**
	 * Returns the item at the given index or throws an exception.
	 */
	public CurveCoordinates get(int index) {
		return (CurveCoordinates)NullableObject.getValue(getUntypedList().get(index));
	}

	/**
	 * Returns an empty instance of this list type. This instance is shallow and immutable.
	 */
	public static MultiCurveCoordinates getEmpty() {
		return empty_;
	}

	/**
	 * Returns a flag indicating whether this list contains a given item.
	 */
	public boolean includes(CurveCoordinates item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds an item in this list.
	 */
	public int indexOf(CurveCoordinates item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds an item in this list, starting at the given index.
	 */
	public int indexOf(CurveCoordinates item, int start) {
		// The item is passed through unchanged, so a match depends on how the untyped list
		// compares CurveCoordinates items.
		return getUntypedList().indexOf(item, start);
	}

	/**
	 * Inserts an item to this list at a given position.
	 */
	public void insert(int index, CurveCoordinates item) {
		getUntypedList().insert(index, item);
	}

	/**
	 * Inserts the contents of another list at a given position.
	 */
	public void insertAll(int index, MultiCurveCoordinates list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<CurveCoordinates> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns last list item or throws an exception.
	 */
	public CurveCoordinates last() {
		return (CurveCoordinates)NullableObject.getValue(getUntypedList().last());
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction.
	 */
	public int lastIndexOf(CurveCoordinates item) {
		// Integer.MAX_VALUE is passed as the start so that no item is excluded by the start bound.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction starting
	 * at the given index.
	 */
	public int lastIndexOf(CurveCoordinates item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Removes and returns last list item.
	 */
	public CurveCoordinates pop() {
		return (CurveCoordinates)NullableObject.getValue(getUntypedList().pop());
	}

	/**
	 * Adds an item to the end of this list.
	 */
	public int push(CurveCoordinates item) {
		return getUntypedList().push(item);
	}

	/**
	 * Reverses the order of the list items.
	 */
	public MultiCurveCoordinates reverse() {
		getUntypedList().reverse();
		return this;
	}

	/**
	 * Replaces the item at the given index.
	 */
	public void set(int index, CurveCoordinates item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Creates a shallow proxy of the given list.
	 */
	public static MultiCurveCoordinates share(ListBase list) {
		MultiCurveCoordinates result = from(list);
		// The filtered copy is built first and only then linked to the source through shareWith.
		result.shareWith(list);
		return result;
	}

	/**
	 * Removes and returns the first list item.
	 */
	public CurveCoordinates shift() {
		return (CurveCoordinates)NullableObject.getValue(getUntypedList().shift());
	}

	/**
	 * Returns a slice of this list starting at the given index.
	 */
	public MultiCurveCoordinates slice(int start) {
		// Integer.MAX_VALUE as end takes everything from start onward. copy() relies on this with
		// start 0.
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Returns a slice of this list starting at the given index and ending before
	 * the end index.
	 */
	public MultiCurveCoordinates slice(int start, int end) {
		// Initial capacity is end - start, for example slice(1, 4) reserves 3.
		MultiCurveCoordinates result = new MultiCurveCoordinates(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	/**
	 * Sorts items in this list.
	 */
	public MultiCurveCoordinates sort() {
		getUntypedList().sort();
		return this;
	}

	public List<CurveCoordinates> toGeneric() {
		// Iteration goes through this GenericList wrapper of the list.
		return new GenericList<CurveCoordinates>(this);
	}

	/**
	 * Inserts an item to the beginning of this list.
	 */
	public int unshift(CurveCoordinates item) {
		return getUntypedList().unshift(item);
	}

	/**
	 * Integer.MIN_VALUE is the marker value ListBase receives for the shared empty instance
	 * returned by getEmpty.
	 */
	private static MultiCurveCoordinates empty_ = new MultiCurveCoordinates(Integer.MIN_VALUE);
}
