package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

/**
   A list of xs:integer values. Behavior regarding element access,
   iteration and method invocation in the presence of invalid
   element indices mirrors that of {@link GenericList}.

   @see GenericList

   @xsinterface IntegerList */
public class IntegerList extends ListBase implements java.lang.Iterable<java.math.BigInteger> {

  /** Creates an empty list of integers. */
  public IntegerList() {
    // Starts with room for 4 elements, but the list itself holds none.
    this(4);
  }

  /** Creates an empty list of integers with the specified initial capacity (in elements).
      @param capacity the initial capacity of the created list */
  public IntegerList(int capacity) { super(capacity); }

  /** Appends a value to the end of this list.
      @param item the reference value to add */
  public IntegerList add(final java.math.BigInteger item) {
    // Items are stored wrapped as IntegerValue. from() recognizes integer items by that type, and
    // the list's equality compares them. Returning this allows chained calls.
    getUntypedList().add(IntegerValue.of(item));
    return this;
  }

  /** Appends all values from the specified list to this list.
      @param list the list of reference values to append to this list */
  public IntegerList addAll(final IntegerList list) {
    // Appends the stored IntegerValue items of list directly, without wrapping them again.
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  /** Creates a shallow copy of this list (a new instance with the same content).
      @return the created list */
  public IntegerList copy() {
    // Copies every element through slice. The IntegerValue items are immutable, so the two lists
    // cannot affect each other through them.
    return slice(0);
  }

  /** Retrieves the first (lowest-indexed) value in this list.
      @return the element value of the first item in the list */
  public java.math.BigInteger first() {
    return IntegerValue.getInteger(getUntypedList().first());
  }

  /** Copies the integer items of a list into a new list of integers.
      Items of other types are skipped.
      @param source the list from which to copy the items
      @return the created list of integers */
  public static IntegerList from(final ListBase source) {
    // Items that are not IntegerValue are dropped rather than converted, and source is only read.
    // An empty source gives an empty result.
    IntegerList result = new IntegerList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    for (int index = 0; index < count; ++index) {
      Object item = list.get(index);
      if (item instanceof IntegerValue) {
        java.math.BigInteger integer = IntegerValue.getInteger(NullableObject.getValue(item));
        result.add(integer);
      }
    }
    return result;
  }

  /** Retrieves the value at the specified element index.
      @param index the integral index of the desired element
      @return the element value at the specified index */
  public java.math.BigInteger get(int index) {
    return IntegerValue.getInteger(getUntypedList().get(index));
  }

  /** Obtains the constant empty list of this datatype. The returned value must not be modified (its state is immutable).
      @return immutable empty list of this datatype */
  public static IntegerList getEmpty() {
    // One shared instance, backed by EmptyList storage (see empty_), so it must never be added to.
    return empty_;
  }

  /** Determines whether a specified value is contained in this list.
      @param item the queried item
      @return {@code true} if {@code item} was found in the list */
  public boolean includes(final java.math.BigInteger item) {
    return indexOf(item) != -1;
  }

  /** Determines the index of a specified value in this list (if present).
      @param item the queried item
      @return the (integral) 0-based index if {@code item} was found, -1 otherwise */
  public int indexOf(final java.math.BigInteger item) {
    return indexOf(item, 0);
  }

  /** Determines the index of a specified value in this list (if present),
      searching from a certain position.
      @param item the queried item
      @param start the 0-based position from which to start the search
      @return the (integral) 0-based index if {@code item} was found, -1 otherwise */
  public int indexOf(final java.math.BigInteger item, int start) {
    // The search value is wrapped the same way stored items are, so both sides are IntegerValue
    // objects when the list's equality compares them.
    return getUntypedList().indexOf(IntegerValue.of(item), start);
  }

  /** Inserts a value into this list at a specified element index (where index 0 is the beginning of the list).
      @param index the position where to insert the item
      @param item the (reference) value to insert */
  public void insert(int index, final java.math.BigInteger item) {
    getUntypedList().insert(index, IntegerValue.of(item));
  }

  /** Inserts all the values from the specified list into this list at a specified element index.
      @param index the position where to insert
      @param list the list of (reference) values to insert */
  public void insertAll(int index, final IntegerList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /** @return an iterator over the elements of this list */
  public java.util.Iterator<java.math.BigInteger> iterator() {
    // Each call builds a new GenericList view over this list, and iteration goes through that
    // view.
    return toGeneric().iterator();
  }

  /** Retrieves the last (highest-indexed) value in this list.
      @return the element value of the last item in the list */
  public java.math.BigInteger last() {
    return IntegerValue.getInteger(getUntypedList().last());
  }

  /** Determines the index of a specified value in this list (if present)
      by searching backward from the end, i.e., the largest index.
      @param item the queried item
      @return the (integral) 0-based index if {@code item} was found (largest such index), -1 otherwise */
  public int lastIndexOf(final java.math.BigInteger item) {
    // Integer.MAX_VALUE as start excludes no index from the backward scan, so the search covers
    // the whole list from the end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  /** Determines the index of a specified value in this list (if present),
      searching from a certain position
      by scanning backward from that position (inclusive).
      @param item the queried item
      @param start the 0-based position from which to start the search
      @return the (integral) 0-based index if {@code item} was found (largest such index), -1 otherwise */
  public int lastIndexOf(final java.math.BigInteger item, int start) {
    return getUntypedList().lastIndexOf(IntegerValue.of(item), start);
  }

  /** Removes the last (highest-indexed) item from the end of this list,
      and returns it.
      @return the item that was removed */
  public java.math.BigInteger pop() {
    return IntegerValue.getInteger(getUntypedList().pop());
  }

  /** Adds a value to the end of this list, and
      returns the new size of the list.
      @param item the (reference) value to push
      @return the new size of this list */
  public int push(final java.math.BigInteger item) {
    // Returns the new length, whereas add returns this list.
    return getUntypedList().push(IntegerValue.of(item));
  }

  /** Reverses the order of elements in this list, and
      returns the list.
      @return this list (in reordered form) */
  public IntegerList reverse() {
    getUntypedList().reverse();
    return this;
  }

  /** Overwrites the item at a certain index in this list; this only works if
      0 &le; {@code index} &lt; current size; otherwise, use {@link IntegerList#insert(int, java.math.BigInteger)}.
      @param index the position where the new element is to be written
      @param item the new element to write into the list */
  public void set(int index, final java.math.BigInteger item) {
    getUntypedList().set(index, IntegerValue.of(item));
  }

  /** Creates a list of the integer items of {@code list} and makes it share its
      underlying storage with {@code list}, whose content is replaced by those items.
      @param list the list whose storage is shared
      @return the created list of integers
      @xsgenerated */
  public static IntegerList share(final ListBase list) {
    // from must run before shareWith, because shareWith clears the storage of list; the integer
    // items are collected first. Afterwards list holds only its integer items, and both objects
    // use the same storage, so a change made through either is seen by the other.
    IntegerList result = from(list);
    result.shareWith(list);
    return result;
  }

  /** Removes the first item from this list (of least index), and
      returns it.
      @return the item that was removed */
  public java.math.BigInteger shift() {
    return IntegerValue.getInteger(getUntypedList().shift());
  }

  /** Creates a list from a contiguous subsequence of a list; equivalent to {@code slice(start, Integer.MAX_VALUE)}.
      @param start the 0-based index of the first element to include in the slice
      @return the created list of integers */
  public IntegerList slice(int start) {
    // Integer.MAX_VALUE as end stands for the end of the list, as the method documentation states.
    return slice(start, Integer.MAX_VALUE);
  }

  /** Creates a list from a contiguous subsequence of a list,
      specified by its start and end index.
      @param start the 0-based index of the first element to include in the slice
      @param end the index one beyond the last element to include in the slice
      @return the created list of integers */
  public IntegerList slice(int start, int end) {
    // The result holds the elements from start up to, but excluding, end. For example, slice(1, 3)
    // of [5, 6, 7, 8] gives [6, 7].
    IntegerList result = new IntegerList(end - start);
    result.getUntypedList().addRange(getUntypedList(), start, end);
    return result;
  }

  /** Sorts the elements of this list in the default ordering applicable to this type, and
      returns the list.

      @return this list (in sorted form) */
  public IntegerList sort() {
    getUntypedList().sort();
    return this;
  }

  /** Creates a read-write view of this list using a Java-compatible {@link java.util.List} interface.
      @return a list view to use with Java library functions */
  public java.util.List<java.math.BigInteger> toGeneric() {
    return new GenericList.OfInteger(this);
  }

  /** Inserts a value at the front of this list (equivalent to {@code insert(0, item)}), and returns
      the new size of the list.
      @param item the (reference) value to insert
      @return the new size of this list */
  public int unshift(final java.math.BigInteger item) {
    return getUntypedList().unshift(IntegerValue.of(item));
  }

  /**
   * Integer.MIN_VALUE makes ListBase choose EmptyList storage instead of an ordinary UntypedList.
   */
  private static IntegerList empty_ = new IntegerList(Integer.MIN_VALUE);
}
