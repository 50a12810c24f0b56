package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of ComplexValue that also carries paging metadata: next link, read link and total count.
 */
public class ComplexValueList extends ListBase implements Iterable<ComplexValue> {
	private static ComplexValueList empty_;

	private static DataType TYPE_;

	static {
		//---------------------------------------------------------------------
		// builtin-type: ComplexValueList
		//---------------------------------------------------------------------
		TYPE_ = DataType.listOf(DataType.forCode(50));

		//---------------------------------------------------------------------
		// new empty complex value list
		//---------------------------------------------------------------------
		empty_ = new ComplexValueList(Integer.MIN_VALUE);
	}

	protected String nextLink_;

	protected String readLink_;

	protected int totalCount_;

	/**
	 * Every list starts with the shared default type until withType or withItemType changes it.
	 */
	private DataType my_type = ComplexValueList.TYPE();

	/**
	 * Constructs a complex value list with the given initial capacity.
	 */
	public ComplexValueList(final int capacity) {
		super(capacity);
	}

	/**
	 * Constructs a complex value list.
	 * <p>
	 * Once the list is constructed, use {@link #withType(DataType)} or {@link #withItemType(DataType)} to set its
	 * data type accordingly.
	 */
	public ComplexValueList() {
		this(4);
	}

	/**
	 *
	 * @return the data type
	 */
	private static DataType TYPE() {
		return TYPE_;
	}

	/**
	 * Adds complex value to this list
	 *
	 * @param item
	 */
	public ComplexValueList add(final ComplexValue item) {
		getUntypedList().add(item);
		return this;
	}

	/**
	 * Adds complex values of a complex value list to this list
	 *
	 * @param list
	 *            ComplexValueList
	 */
	public ComplexValueList addAll(final ComplexValueList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	/**
	 * Creates a shallow copy of a complex value list
	 */
	public ComplexValueList copy() {
		return slice(0);
	}

	/**
	 * Returns an iterator for this list where contained null elements
	 * will be skipped.
	 */
	public ComplexValueList_IteratorWithoutNulls defaultIterator() {
		return withoutNulls();
	}

	/**
	 * Tests for equality of two complex value lists
	 *
	 * @param a
	 *            ComplexValueList
	 * @param b
	 *            ComplexValueList
	 */
	public static boolean equal(final ComplexValueList a, final ComplexValueList b) {
		boolean result;
		if (a == null || b == null) {
			// Two nulls are equal; a null and a non-null list are not.
			result = (a == null) == (b == null);
		} else {
			final int n = a.length();
			result = (n == b.length());

			if (result) {
				for (int i = 0; i < n; i++) {
					final ComplexValue x = a.get(i);
					final ComplexValue y = b.get(i);

					// Null elements match only other nulls; non-null elements use
					// ComplexValue.equal, which needs identical types.
					if ((x == null || y == null) ?
							((x == null) == (y == null)) :
								(ComplexValue.equal(x, y))) {
						continue;
					}
					result = false;
					break;

				}
			}
		}
		return result;
	}

	/**
	 * Returns the first element of this complex value list
	 */
	public ComplexValue first() {
		// Unlike ComplexTypeList, get, first, last, pop and shift here cast without unwrapping, so
		// null elements come back as null.
		return (ComplexValue) getUntypedList().first();
	}

	/**
	 * Returns the first non-<code>null</code> element of this list.
	 */
	public ComplexValue firstNonNull() {
		ComplexValue value;
		int n = length();
		for (int i = 0; i < n; i++) {
			value = get(i);
			if (value != null) {
				return value;
			}
		}

		return null;
	}

	/**
	 * Creates a new value list of this type from a list
	 *
	 * @param source
	 */
	public static ComplexValueList from(final ListBase source) {
		final ComplexValueList result = new ComplexValueList();
		final UntypedList list = source.getUntypedList();
		final int count = list.length();
		for (int index = 0; index < count; index++) {
			final Object item = list.get(index);
			// The instanceof check drops nulls and elements of other types, so indexes may shift
			// relative to the source.
			if (item instanceof ComplexValue) {
				ComplexValue typed = (ComplexValue) NullableObject.getValue(item);
				result.add(typed);
			}
		}
		return result;
	}

	public ComplexValue get(final int index) {
		return (ComplexValue) getUntypedList().get(index);
	}

	@Override
	public DataType getDataType() {
		return getMy_type();
	}

	public static ComplexValueList getEmpty() {
		return empty_;
	}

	private DataType getMy_type() {
		return my_type;
	}

	public String getNextLink() {
		return nextLink_;
	}

	public String getReadLink() {
		return readLink_;
	}

	/**
	 * Returns the element at the specified index, which must not be <i>null</i>.
	 * For a null-tolerant operation use {@link #get(int)}.
	 */
	public ComplexValue getRequired(final int index) {
		// Unwraps the element; unlike get(int), it is for elements that must not be null.
		return NullableObject.getValue(get(index));
	}

	public int getTotalCount() {
		return totalCount_;
	}

	public boolean includes(final ComplexValue item) {
		return indexOf(item) != -1;
	}

	public int indexOf(final ComplexValue item) {
		return indexOf(item, 0);
	}

	public int indexOf(final ComplexValue item, final int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insert(final int index, final ComplexValue item) {
		getUntypedList().insert(index, item);
	}

	public void insertAll(final int index, final ComplexValueList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/**
	 * Return an object iterator over the complex value list.
	 */
	@Override
	public Iterator<ComplexValue> iterator() {
		return toGeneric().iterator();
	}

	public ComplexValue last() {
		return (ComplexValue) getUntypedList().last();
	}

	public int lastIndexOf(final ComplexValue item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(final ComplexValue item, final int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	/**
	 * Returns the last non-<code>null</code> element of this list.
	 */
	public ComplexValue lastNonNull() {
		ComplexValue value;
		int n = length();
		for (int i = n - 1; i >= 0; i--) {
			value = get(i);
			if (value != null) {
				return value;
			}
		}

		return null;
	}

	public ComplexValue pop() {
		return (ComplexValue) getUntypedList().pop();
	}

	public int push(final ComplexValue item) {
		return getUntypedList().push(item);
	}

	public ComplexValueList reverse() {
		getUntypedList().reverse();
		return this;
	}

	public void set(final int index, final ComplexValue item) {
		getUntypedList().set(index, item);
	}

	private void setMy_type(final DataType value) {
		my_type = value;
	}

	public void setNextLink(final String value) {
		nextLink_ = value;
	}

	public void setReadLink(final String value) {
		readLink_ = value;
	}

	public void setTotalCount(final int value) {
		totalCount_ = value;
	}

	/**
	 * Creates a complex value list as shared.
	 *
	 * @param list
	 *            the list to share with
	 */
	public static ComplexValueList share(final ListBase list) {
		final ComplexValueList result = ComplexValueList.from(list);
		result.shareWith(list);
		return result;
	}

	public ComplexValue shift() {
		return (ComplexValue) getUntypedList().shift();
	}

	public ComplexValueList slice(final int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public ComplexValueList slice(final int start, final int end) {
		// The capacity is end - start, which is very large when end is Integer.MAX_VALUE.
		final ComplexValueList result = new ComplexValueList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	public ComplexValueList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<ComplexValue> toGeneric() {
		return new GenericList<ComplexValue>(this);
	}

	public int unshift(final ComplexValue item) {
		return getUntypedList().unshift(item);
	}

	/**
	 * Changes the type of this complex value list for the encapsulation
	 * of complex values of a specific complex type.
	 *
	 * @param itemType
	 *            the given item type
	 */
	public ComplexValueList withItemType(final DataType itemType) {
		// Wraps the item type in a list type; withType instead sets the given type as is.
		setMy_type(DataType.listOf(itemType));
		return this;
	}

	/**
	 * Returns an iterator for this list where contained null elements
	 * will be enumerated.
	 */
	public ComplexValueList_IteratorWithNulls withNulls() {
		return new ComplexValueList_IteratorWithNulls(this);
	}

	/**
	 * Changes the type of this complex value list for the encapsulation
	 * of complex values of a specific complex type.
	 *
	 * @param typeObject
	 *            the given complex type
	 */
	public ComplexValueList withType(final DataType typeObject) {
		setMy_type(typeObject);
		return this;
	}

	/**
	 * Returns an iterator for this list where contained null elements
	 * will be skipped.
	 */
	public ComplexValueList_IteratorWithoutNulls withoutNulls() {
		return new ComplexValueList_IteratorWithoutNulls(this);
	}
}
