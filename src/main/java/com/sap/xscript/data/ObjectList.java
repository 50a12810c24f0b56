package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the typed <code>ObjectList</code> class.
 * 
 * According to xScript schema definition, class <code>ObjectList</code> is derived from <code>ListBase</code>
 * and inherits all properties and methods defined for the latter.
 */
public class ObjectList extends ListBase implements Iterable<Object> {
	public ObjectList() {
		// Default initial capacity is 4 items. The list still grows past it as items are added.
		this(4);
	}
	/** Constructs an empty list with the given initial capacity. A value of <code>Integer.MIN_VALUE</code>
	 * is used for the shared empty instance. */
	public ObjectList(int capacity) {
		super(capacity);
	}

	/**
	 * Adds an item to this list.
	 */
	public ObjectList add(Object item) {
		// Items of any type are stored as given, without boxing or a type check.
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Appends the contents of another list.
	 */
	public ObjectList addAll(ObjectList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a copy of this list.
	 */
	public ObjectList copy() {
		return slice(0);
	}

	/**
	 * Returns first list item or throws an exception.
	 */
	public Object first() {
		// Only NullableObject.getValue is applied, with no cast, so the caller receives the stored
		// item as Object.
		return NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Creates a list holding the non-null items of the given list.
	 */
	public static ObjectList from(ListBase source) {
		ObjectList result = new ObjectList();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			// instanceof Object is false only for null, so this drops null items and copies
			// everything else.
			if (item instanceof Object) {
				result.add(NullableObject.getValue(item));
			}
		}
		return result;
	}

	/**
	 * Returns the item at the given index or throws an exception.
	 */
	public Object get(int index) {
		return NullableObject.getValue(getUntypedList().get(index));
	}

	/**
	 * Returns an empty instance of this list type. This instance is shallow and immutable.
	 */
	public static ObjectList getEmpty() {
		return empty_;
	}

	/**
	 * Returns a flag indicating whether this list contains a given item.
	 */
	public boolean includes(Object item) {
		return indexOf(item) != -1;
	}

	/**
	 * Finds an item in this list.
	 */
	public int indexOf(Object item) {
		return indexOf(item, 0);
	}

	/**
	 * Finds an item in this list, starting at the given index.
	 */
	public int indexOf(Object item, int start) {
		// The item is passed through unchanged, so a match depends on how the untyped list
		// compares arbitrary objects.
		return getUntypedList().indexOf(item, start);
	}

	/**
	 * Inserts an item to this list at a given position.
	 */
	public void insert(int index, Object item) {
		getUntypedList().insert(index, item);
	}

	/**
	 * Inserts the contents of another list at a given position.
	 */
	public void insertAll(int index, ObjectList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<Object> iterator() {
		return toGeneric().iterator();
	}

	/**
	 * Returns last list item or throws an exception.
	 */
	public Object last() {
		return NullableObject.getValue(getUntypedList().last());
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction.
	 */
	public int lastIndexOf(Object item) {
		// Integer.MAX_VALUE is passed as the start so that no item is excluded by the start bound.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/**
	 * Finds an item in this list, iterating in the last-to-first direction starting
	 * at the given index.
	 */
	public int lastIndexOf(Object item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Removes and returns last list item.
	 */
	public Object pop() {
		return NullableObject.getValue(getUntypedList().pop());
	}

	/**
	 * Adds an item to the end of this list.
	 */
	public int push(Object item) {
		return getUntypedList().push(item);
	}

	/**
	 * Reverses the order of the list items.
	 */
	public ObjectList reverse() {
		getUntypedList().reverse();
		return this;
	}

	/**
	 * Replaces the item at the given index.
	 */
	public void set(int index, Object item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Creates a shallow proxy of the given list.
	 */
	public static ObjectList share(ListBase list) {
		ObjectList result = from(list);
		// The filtered copy is built first and only then linked to the source through shareWith.
		result.shareWith(list);
		return result;
	}

	/**
	 * Removes and returns the first list item.
	 */
	public Object shift() {
		return NullableObject.getValue(getUntypedList().shift());
	}

	/**
	 * Returns a slice of this list starting at the given index.
	 */
	public ObjectList slice(int start) {
		// Integer.MAX_VALUE as end takes everything from start onward. copy() relies on this with
		// start 0.
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Returns a slice of this list starting at the given index and ending before
	 * the end index.
	 */
	public ObjectList slice(int start, int end) {
		// Initial capacity is end - start, for example slice(0, 3) reserves 3.
		ObjectList result = new ObjectList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	/**
	 * Sorts items in this list.
	 */
	public ObjectList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<Object> toGeneric() {
		// Iteration goes through this GenericList wrapper of the list.
		return new GenericList<Object>(this);
	}

	/**
	 * Inserts an item to the beginning of this list.
	 */
	public int unshift(Object item) {
		return getUntypedList().unshift(item);
	}

	/**
	 * Integer.MIN_VALUE is the marker value ListBase receives for the shared empty instance
	 * returned by getEmpty.
	 */
	private static ObjectList empty_ = new ObjectList(Integer.MIN_VALUE);
}
