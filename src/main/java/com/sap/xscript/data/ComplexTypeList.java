/*
 * Typed list of ComplexType objects backed by the untyped list from ListBase; each getter casts
 * what the untyped list returns back to ComplexType. Mutators such as add, reverse and sort change
 * this list in place and return it for chaining, while copy and slice build a new list. The
 * comparer orders entries by name through ComplexTypeList_SortByName.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexTypeList extends ListBase implements Iterable<ComplexType> {
	/**
	 * A single shared instance, returned by every getEmpty call.
	 */
	private static ComplexTypeList empty_;

	static {
		//---------------------------------------------------------------------
		// new empty list
		//---------------------------------------------------------------------
		empty_ = new ComplexTypeList(Integer.MIN_VALUE);
	}

	public ComplexTypeList() {
		// The default initial capacity is 4.
		this(4);
	}

	public ComplexTypeList(final int capacity) {
		super(capacity);
	}

	public ComplexTypeList add(final ComplexType item) {
		getUntypedList().add(item);
		return this;
	}

	public ComplexTypeList addAll(final ComplexTypeList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public ComplexTypeList copy() {
		// Builds a new list object from index 0 with end Integer.MAX_VALUE; the ComplexType items
		// themselves are not cloned.
		return slice(0);
	}

	public ComplexType first() {
		return (ComplexType) NullableObject.getValue(getUntypedList().first());
	}

	/**
	 * Keeps only the items that are ComplexType instances, in their order; for a source holding A,
	 * null, a string and B, the result holds A and B.
	 */
	public static ComplexTypeList from(final ListBase source) {
		final ComplexTypeList result = new ComplexTypeList();
		final UntypedList list = source.getUntypedList();
		final int count = list.length();
		for (int index = 0; index < count; index++) {
			final Object item = list.get(index);
			if (item instanceof ComplexType) {
				ComplexType typed = (ComplexType) NullableObject.getValue(item);
				result.add(typed);
			}
		}
		return result;
	}

	public ComplexType get(final int index) {
		return (ComplexType) NullableObject.getValue(getUntypedList().get(index));
	}

	@Override
	public Comparer getComparer() {
		return ComplexTypeList_SortByName.getSingleton();
	}

	public static ComplexTypeList getEmpty() {
		return empty_;
	}

	public boolean includes(final ComplexType item) {
		// indexOf yields -1 when the item is absent.
		return indexOf(item) != -1;
	}

	public int indexOf(final ComplexType item) {
		return indexOf(item, 0);
	}

	public int indexOf(final ComplexType item, final int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insert(final int index, final ComplexType item) {
		getUntypedList().insert(index, item);
	}

	public void insertAll(final int index, final ComplexTypeList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<ComplexType> iterator() {
		return toGeneric().iterator();
	}

	public ComplexType last() {
		return (ComplexType) NullableObject.getValue(getUntypedList().last());
	}

	public int lastIndexOf(final ComplexType item) {
		// Passing Integer.MAX_VALUE as start puts no upper limit on the index where the search
		// begins.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final ComplexType item, final int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public ComplexType pop() {
		return (ComplexType) NullableObject.getValue(getUntypedList().pop());
	}

	public int push(final ComplexType item) {
		return getUntypedList().push(item);
	}

	public ComplexTypeList reverse() {
		getUntypedList().reverse();
		return this;
	}

	public void set(final int index, final ComplexType item) {
		getUntypedList().set(index, item);
	}

	public static ComplexTypeList share(final ListBase list) {
		// The filtering in from runs first, so items that are not ComplexType are left out before
		// shareWith links the result to list.
		final ComplexTypeList result = ComplexTypeList.from(list);
		result.shareWith(list);
		return result;
	}

	public ComplexType shift() {
		return (ComplexType) NullableObject.getValue(getUntypedList().shift());
	}

	public ComplexTypeList slice(final int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public ComplexTypeList slice(final int start, final int end) {
		// The capacity is end minus start; for slice(2, 5) that is 3.
		final ComplexTypeList result = new ComplexTypeList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	public ComplexTypeList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<ComplexType> toGeneric() {
		return new GenericList<ComplexType>(this);
	}

	public int unshift(final ComplexType item) {
		return getUntypedList().unshift(item);
	}
}
