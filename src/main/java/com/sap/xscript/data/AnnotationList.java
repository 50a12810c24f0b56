/*
 * Keeps an ordered list of Annotation objects on top of the untyped list from ListBase; each
 * method forwards to getUntypedList() and casts the result, and the reads in get, first, last, pop
 * and shift are unwrapped through NullableObject.getValue. Mutators such as add, reverse and sort
 * return this so calls can be chained, while copy and slice build a new list. from and share turn
 * any ListBase into this type by keeping only its Annotation items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationList extends ListBase implements Iterable<Annotation> {
  /**
   * Created once when the class loads; getEmpty hands out this same object on every call.
   */
  private static AnnotationList empty_ = new AnnotationList(Integer.MIN_VALUE);

  public AnnotationList() {
    this(4);
  }

  public AnnotationList(int capacity) {
    super(capacity);
  }

  public AnnotationList add(Annotation item) {
    getUntypedList().add(item);
    return this;
  }

  public AnnotationList addAll(AnnotationList list) {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  public AnnotationList copy() {
    // Copies from index 0 to the end, since slice(0) passes Integer.MAX_VALUE as the end.
    return slice(0);
  }

  public Annotation first() {
    return (Annotation) NullableObject.getValue(getUntypedList().first());
  }

  public static AnnotationList from(ListBase source) {
    AnnotationList result = new AnnotationList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    for (int index = 0; index < count; index++) {
      Object item = list.get(index);
      // instanceof is false for null and for items of other types, so both are dropped: a source
      // holding [annotation, null, "x"] gives a one-item list.
      if (!(item instanceof Annotation)) {
        continue;
      }
      Annotation element = (Annotation) NullableObject.getValue(item);
      result.add(element);
    }
    return result;
  }

  public Annotation get(int index) {
    return (Annotation) NullableObject.getValue(getUntypedList().get(index));
  }

  public static AnnotationList getEmpty() {
    return empty_;
  }

  public boolean includes(Annotation item) {
    // indexOf reports a miss as -1, so any other index means the item is present.
    return indexOf(item) != -1;
  }

  public int indexOf(Annotation item) {
    return indexOf(item, 0);
  }

  public int indexOf(Annotation item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, Annotation item) {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, AnnotationList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public Iterator<Annotation> iterator() {
    // Iterates through a GenericList built around this list on each call.
    return toGeneric().iterator();
  }

  public Annotation last() {
    return (Annotation) NullableObject.getValue(getUntypedList().last());
  }

  public int lastIndexOf(Annotation item) {
    // Uses Integer.MAX_VALUE, the largest int, as the start, so the start is never below any valid
    // index.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(Annotation item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public Annotation pop() {
    return (Annotation) NullableObject.getValue(getUntypedList().pop());
  }

  public int push(Annotation item) {
    return getUntypedList().push(item);
  }

  public AnnotationList reverse() {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, Annotation item) {
    getUntypedList().set(index, item);
  }

  public static AnnotationList share(ListBase list) {
    // from runs first, so the result holds only the source's Annotation items before shareWith is
    // called with the source.
    AnnotationList result = from(list);
    result.shareWith(list);
    return result;
  }

  public Annotation shift() {
    return (Annotation) NullableObject.getValue(getUntypedList().shift());
  }

  public AnnotationList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  public AnnotationList slice(int start, int end) {
    // The new list is sized end - start, so slice(2, 5) asks for room for 3, and addRange then
    // copies that range in.
    AnnotationList result = new AnnotationList(end - start);
    result.getUntypedList().addRange(getUntypedList(), start, end);
    return result;
  }

  public AnnotationList sort() {
    getUntypedList().sort();
    return this;
  }

  public List<Annotation> toGeneric() {
    return new GenericList<Annotation>(this);
  }

  public int unshift(Annotation item) {
    return getUntypedList().unshift(item);
  }
}
