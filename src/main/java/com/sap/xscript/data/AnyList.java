/*
 * Ordered list of arbitrary objects over the untyped list from ListBase. Unlike the typed lists,
 * its reads such as get, first, last, pop and shift return what the untyped list holds without
 * NullableObject.getValue, whereas from still unwraps each copied item. Chaining mutators return
 * this, while copy and slice build a new list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnyList extends ListBase implements Iterable<Object> {
  /**
   * Built once when the class loads; getEmpty returns this same object on every call.
   */
  private static AnyList empty_ = new AnyList(Integer.MIN_VALUE);

  public AnyList() {
    this(4);
  }

  public AnyList(int capacity) {
    super(capacity);
  }

  public AnyList add(Object item) {
    getUntypedList().add(item);
    return this;
  }

  public AnyList addAll(AnyList list) {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  public AnyList copy() {
    // slice(0) passes Integer.MAX_VALUE as the end, so the copy runs from index 0 to the end.
    return slice(0);
  }

  public Object first() {
    return getUntypedList().first();
  }

  public static AnyList from(ListBase source) {
    AnyList result = new AnyList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    for (int index = 0; index < count; index++) {
      Object item = list.get(index);
      // Every non-null value is an Object, so this check drops only null items: [null, 1] copies
      // to [1].
      if (!(item instanceof Object)) {
        continue;
      }
      Object element = NullableObject.getValue(item);
      result.add(element);
    }
    return result;
  }

  public Object get(int index) {
    return getUntypedList().get(index);
  }

  public static AnyList getEmpty() {
    return empty_;
  }

  public boolean includes(Object item) {
    // indexOf gives -1 for a miss, so any other result means the item is present.
    return indexOf(item) != -1;
  }

  public int indexOf(Object item) {
    return indexOf(item, 0);
  }

  public int indexOf(Object item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, Object item) {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, AnyList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public Iterator<Object> iterator() {
    // Iterates through a GenericList built around this list on each call.
    return toGeneric().iterator();
  }

  public Object last() {
    return getUntypedList().last();
  }

  public int lastIndexOf(Object item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(Object item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public Object pop() {
    return getUntypedList().pop();
  }

  public int push(Object item) {
    return getUntypedList().push(item);
  }

  public AnyList reverse() {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, Object item) {
    getUntypedList().set(index, item);
  }

  public static AnyList share(ListBase list) {
    // from filters and unwraps the source first, then shareWith is called with that same source.
    AnyList result = from(list);
    result.shareWith(list);
    return result;
  }

  public Object shift() {
    return getUntypedList().shift();
  }

  public AnyList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  public AnyList slice(int start, int end) {
    // The capacity requested is end - start, so slice(0, 3) asks for 3, and addRange then copies
    // that range in.
    AnyList result = new AnyList(end - start);
    result.getUntypedList().addRange(getUntypedList(), start, end);
    return result;
  }

  public AnyList sort() {
    getUntypedList().sort();
    return this;
  }

  public List<Object> toGeneric() {
    return new GenericList<Object>(this);
  }

  public int unshift(Object item) {
    return getUntypedList().unshift(item);
  }
}
