package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

/**
 * Iterates only the non-null elements; the length is fixed when the iterator is built.
 */
public class ComplexValueList_IteratorWithoutNulls {
	/**
	 * number if entries in the list to enumerate
	 */
	private int count;

	/**
	 * The next index to access on the list
	 */
	private int index;

	/**
	 * The list to iterate over
	 */
	private ComplexValueList list;

	/**
	 * Constructor for internal use only
	 */
	protected ComplexValueList_IteratorWithoutNulls() {
	}

	/**
	 * Constructs an iterator for a {@link ComplexValueList}. NULL entries will be skipped
	 *
	 * @param source
	 *            to enumerate
	 */
	public ComplexValueList_IteratorWithoutNulls(final ComplexValueList source) {
		setList(source);
		setCount(source.length());
	}

	/**
	 *
	 * @return the count field of the iterator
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
	 * Check whether the enumerator has a next non-<code>null</code> element
	 *
	 * @return whether the enumerator has a next non-<code>null</code> element
	 */
	public boolean hasNext() {
		final int total = getCount();
		int position = getIndex();
		while (position < total) {
			final ComplexValue item = getList().get(position);
			if (item != null) {
				// Moves the index up to the found element, so repeated hasNext calls do not rescan
				// the skipped nulls.
				setIndex(position);
				return true;
			}
			position++;
		}
		return false;
	}

	/**
	 * Get the next non-<code>null</code> element of the iterator
	 *
	 * @return the next value the enumerator refers to
	 */
	public ComplexValue next() {
		final int total = getCount();
		int position = getIndex();
		// Also skips nulls by itself, so calling next() without hasNext() still works.
		while (position < total) {
			final ComplexValue item = getList().get(position);
			if (item != null) {
				setIndex(position + 1);
				return item;
			}
			position++;
		}
		// Thrown when only nulls or nothing remain.
		throw new UndefinedException();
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
