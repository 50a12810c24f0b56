package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

/**
 * Iterates every index, returning null elements as they are; the length is fixed when the iterator
 * is built.
 */
public class ComplexValueList_IteratorWithNulls {
	/**
	 * number of entries in the list to enumerate
	 */
	private int count;

	/**
	 * The next index to access on the list
	 */
	private int index;

	/**
	 * The list to enumerate
	 */
	private ComplexValueList list;

	/**
	 * Constructor for internal use only
	 */
	protected ComplexValueList_IteratorWithNulls() {
	}

	/**
	 * Constructs an iterator for a {@link ComplexValueList}. NULL entries will be enumerated
	 *
	 * @param source
	 *            to enumerate
	 */
	public ComplexValueList_IteratorWithNulls(final ComplexValueList source) {
		setList(source);
		// Elements added to the list after this point are not iterated; removing elements can push
		// the index past the end.
		setCount(source.length());
	}

	/**
	 *
	 * @return the count field of the enumerator
	 */
	private int getCount() {
		return count;
	}

	/**
	 *
	 * @return the index field of the iterator
	 */
	private int getIndex() {
		return index;
	}

	/**
	 *
	 * @return the list field of the iterator
	 */
	private ComplexValueList getList() {
		return list;
	}

	/**
	 * Check whether the iterator has a next element
	 *
	 * @return whether the enumerator has a next values
	 */
	public boolean hasNext() {
		final int total = getCount();
		final int position = getIndex();
		// Uses the stored count, not the current list length.
		return position < total;
	}

	/**
	 * Get the next element of the iterator
	 *
	 * @return next value the enumerator refers to
	 */
	public ComplexValue next() {
		final int total = getCount();
		final int position = getIndex();
		if (position >= total) {
			// Calling next() past the end throws UndefinedException instead of returning null.
			throw new UndefinedException();
		}
		final ComplexValue item = getList().get(position);
		setIndex(position + 1);
		return item;
	}

	/**
	 * Sets the count field of the iterator
	 *
	 * @param value
	 */
	private void setCount(final int value) {
		count = value;
	}

	/**
	 * Sets the index field of the iterator
	 *
	 * @param value
	 */
	private void setIndex(final int value) {
		index = value;
	}

	/**
	 * Sets the list field of the iterator
	 *
	 * @param value
	 */
	private void setList(final ComplexValueList value) {
		list = value;
	}
}
