package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of type {@code int} objects.
 *
 */
public class IntList extends ListBase implements Iterable<Integer> {
  /**
   * Initializes an empty list.
   */
  public IntList() {
    // Starts with a capacity of 4 items.
    this(4);
  }

  /**
   * Initializes an empty list with a fixed {@code capacity}. When adding items, the list length may exceed
   * {@code capacity}.
   */
  public IntList(int capacity) {
    super(capacity);
  }

  /**
   * Adds an item {@code value} within a list object and returns this list object.
   * @param value the item to be added
   * @return this list object
   */
  public IntList add(int value) {
    // Items are held as IntValue objects in the untyped list, and each call wraps the int in a new
    // one.
    getUntypedList().add(IntValue.of(value));
    return this;
  }

  /**
   * Adds items contained in the list {@code items} within a list object and returns this
   * list object.
   * @param items the list of items to be added
   * @return this list object
   */
  public IntList addAll(IntList items) {
    getUntypedList().addAll(items.getUntypedList());
    return this;
  }

  /**
   * Returns a copy of this list object.
   * @return a copy of this list object.
   */
  public IntList copy() {
    // slice(0) runs to the end of the list, giving a new list with the same items.
    return slice(0);
  }

  /**
   * Returns the first item of a non-empty list object. Throws {@link AssertException} for empty lists.
   * @return the first item of a non-empty list object
   */
  public int first() {
    // IntValue.getInt checks the item type, so a non-IntValue item raises AssertException.
    return IntValue.getInt(getUntypedList().first());
  }

  /**
   * Returns a new list containing the {@link IntValue} items of {@code source}.
   * @param source the source list to be copied
   * @return a new list object containing the {@link IntValue} items of {@code source}
   */
  public static IntList from(ListBase source) {
    // Items that are not IntValue are skipped, and so are null items, since instanceof is false
    // for null. The result can therefore be shorter than source.
    IntList result = new IntList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    for (int index = 0; index < count; index++) {
      Object item = list.get(index);
      if (item instanceof IntValue) {
        int value = IntValue.getInt(NullableObject.getValue(item));
        result.add(value);
      }
    }
    return result;
  }

  /**
   * Returns the {@code index}-th item of a list object. Throws {@link AssertException} if {@code index} is out
   * of range.
   * @param index the index of the item in the list
   * @return the {@code index}-th item of a list object
   */
  public int get(int index) {
    return IntValue.getInt(getUntypedList().get(index));
  }

  /**
   * Returns an empty list object that is shared.
   * @return an empty list object that is shared
   */
  public static IntList getEmpty() {
    return empty_;
  }

  /**
   * Returns {@code true} if {@code value} is contained in a list object and {@code false} otherwise.
   * @param value value to search for
   * @return {@code true} if {@code value} is contained in a list object and {@code false} otherwise.
   */
  public boolean includes(int value) {
    // indexOf returns -1 when the value is absent.
    return this.indexOf(value) != -1;
  }

  /**
   * Returns the index of the first occurrence in a list object of the value {@code value}. If the {@code value} is
   * not contained within the list -1 will be returned.
   * @param value the value to be located
   * @return the index of the first occurrence in a list object of the value {@code value}
   */
  public int indexOf(int value) {
    return indexOf(value, 0);
  }

  /**
   * Returns the index of the first occurrence in a list object of the value {@code value}. The search starts at the
   * index {@code startIndex}. If the {@code value} is not contained within the list starting from the index
   * {@code startIndex} -1 will be returned.
   * @param value the value to be located
   * @param startIndex starting index of the search
   * @return the index of the first occurrence in a list object of the value {@code value}
   */
  public int indexOf(int value, int startIndex) {
    // A fresh IntValue is built for each search. IntValue.equals compares by int value.
    return getUntypedList().indexOf(IntValue.of(value), startIndex);
  }

  /**
   * Inserts the value {@code value} to the list at the index {@code index}. Throws {@link AssertException} in case
   * the index is out of range.
   * @param index index at which the item will be inserted
   * @param value value to insert
   */
  public void insert(int index, int value) {
    getUntypedList().insert(index, IntValue.of(value));
  }

  /**
   * Inserts the items contained in the list {@code items} to the list at the index {@code index}. Throws
   * {@link AssertException} in case the index is out of range.
   * @param index index at which the items will be inserted
   * @param items items to insert
   */
  public void insertAll(int index, IntList items) {
    getUntypedList().insertAll(index, items.getUntypedList());
  }

  /**
   * Returns an iterator to enumerate the items of this list.
   * @return an iterator to enumerate the items of this list
   */
  public Iterator<Integer> iterator() {
    // Each call builds a new generic view over this list.
    return toGeneric().iterator();
  }

  /**
   * Returns the last item of a non-empty list object. Throws {@link AssertException} for empty lists.
   * @return the last item of a non-empty list object
   */
  public int last() {
    return IntValue.getInt(getUntypedList().last());
  }

  /**
   * Returns the index of the last occurrence in a list object of the value {@code value}. If the {@code value} is
   * not contained within the list -1 will be returned.
   * @param value the value to be located
   * @return the index of the last occurrence in a list object of the value {@code value}
   */
  public int lastIndexOf(int value) {
    // Integer.MAX_VALUE is passed as the start index so the backward search begins at the end.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /**
   * Returns the index of the last occurrence in a list object of the value {@code value}. The search starts at the
   * index {@code startIndex}. If the {@code value} is not contained within the list starting from the index
   * {@code startIndex} -1 will be returned.
   * @param value the value to be located
   * @param startIndex index to start searching backwards from
   * @return the index of the last occurrence in a list object of the value {@code value}
   */
  public int lastIndexOf(int value, int startIndex) {
    return getUntypedList().lastIndexOf(IntValue.of(value), startIndex);
  }

  /**
   * Removes the last item of a  non-empty list object and returns that removed item. Throws
   * {@link AssertException} for empty lists.
   * @return the removed item
   */
  public int pop() {
    return IntValue.getInt(getUntypedList().pop());
  }

  /**
   * Pushes the item {@code value} as last item to a list object and returns the new list length.
   * @param value the item to be inserted
   * @return the new list length
   */
  public int push(int value) {
    return getUntypedList().push(IntValue.of(value));
  }

  /**
   * Changes the order of the items of a list object in the opposite direction and returns that list object.
   * @return that list object with reversed order
   */
  public IntList reverse() {
    // Reverses in place and returns this list, not a copy.
    getUntypedList().reverse();
    return this;
  }

  /**
   * Replaces the item at index {@code index} with the value {@code value}. Throws
   * {@link AssertException} in case the index is out of range.
   * @param index the index of the item to be replaced
   * @param value replace with value {@code value}
   */
  public void set(int index, int value) {
    getUntypedList().set(index, IntValue.of(value));
  }

  /**
   * Returns a shared list with the {@link IntValue} items of {@code source}.
   * @param source the source list to be shared
   * @return a shared list object with the {@link IntValue} items of {@code source}
   */
  public static IntList share(ListBase source) {
    // from() drops items that are not IntValue before the result is shared with source.
    IntList result = IntList.from(source);
    result.shareWith(source);
    return result;
  }

  /**
   * Removes the first item of a  non-empty list object and returns that removed item. Throws
   * {@link AssertException} for empty lists.
   * @return the removed item
   */
  public int shift() {
    return IntValue.getInt(getUntypedList().shift());
  }

  /**
   * Returns the slice of a list object from the {@code start} index until the end of the list. The index starts
   * with 0 for the first list item.
   * @param start index of the item in the list where the slice starts
   * @return a slice of a list object from the {@code start} index until the end of the list
   */
  public IntList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Returns a new list containing the contents of this list starting with the index {@code start} and up to
   * {@code end - 1}.
   * @param start First position of the slice
   * @param end First position not part of the result
   * @return the new sub-list
   */
  public IntList slice(int start, int end) {
    IntList result = new IntList(end - start);
    // Copies the items from start up to end - 1 into the new list.
    result.getUntypedList().addRange(this.getUntypedList(), start, end);
    return result;
  }

  /**
   * Sorts the elements of a list into ascending order.
   * @return the list object sorted into ascending order
   */
  public IntList sort() {
    // Sorts in place and returns this list, not a copy.
    getUntypedList().sort();
    return this;
  }

  /**
   * Returns a generic list of {@link Integer} which contains the contents of this list.
   * @return the converted generic list.
   */
  public List<Integer> toGeneric() {
    // The generic list is a new view created on each call.
    return new GenericList.OfInt(this);
  }

  /**
   * Pushes the item {@code value} as first item to a list object and returns the new list length. All current items
   * of the list will have a position moved by one.
   * @param value the item to be inserted
   * @return the new list length
   */
  public int unshift(int value) {
    return getUntypedList().unshift(IntValue.of(value));
  }

  /**
   * Shared empty list returned by {@link #getEmpty()}.
   */
  private static IntList empty_ = new IntList(Integer.MIN_VALUE);
}
