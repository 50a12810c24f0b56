/*
 * Keeps an ordered list of AnnotationTerm objects over the untyped list from ListBase; each method
 * delegates to getUntypedList() and casts the result, and the reads in get, first, last, pop and
 * shift are unwrapped through NullableObject.getValue. add, addAll, reverse and sort return this
 * for chaining, whereas copy and slice produce a separate new list. from and share convert any
 * ListBase by keeping only its AnnotationTerm items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationTermList extends ListBase implements Iterable<AnnotationTerm> {
  /**
   * Made once when the class loads; getEmpty returns this same object to every caller.
   */
  private static AnnotationTermList empty_ = new AnnotationTermList(Integer.MIN_VALUE);

  public AnnotationTermList() {
    this(4);
  }

  public AnnotationTermList(int capacity) {
    super(capacity);
  }

  public AnnotationTermList add(AnnotationTerm item) {
    getUntypedList().add(item);
    return this;
  }

  public AnnotationTermList addAll(AnnotationTermList list) {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  public AnnotationTermList copy() {
    // slice(0) passes Integer.MAX_VALUE as the end, so the copy covers index 0 to the end.
    return slice(0);
  }

  public AnnotationTerm first() {
    return (AnnotationTerm) NullableObject.getValue(getUntypedList().first());
  }

  public static AnnotationTermList from(ListBase source) {
    AnnotationTermList result = new AnnotationTermList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    for (int index = 0; index < count; index++) {
      Object item = list.get(index);
      // Null items and items of other types both fail instanceof and are skipped: a source of
      // [term, null, 7] yields a list of one term.
      if (!(item instanceof AnnotationTerm)) {
        continue;
      }
      AnnotationTerm element = (AnnotationTerm) NullableObject.getValue(item);
      result.add(element);
    }
    return result;
  }

  public AnnotationTerm get(int index) {
    return (AnnotationTerm) NullableObject.getValue(getUntypedList().get(index));
  }

  public static AnnotationTermList getEmpty() {
    return empty_;
  }

  public boolean includes(AnnotationTerm item) {
    // A result of -1 from indexOf means absent; any other value is the position found.
    return indexOf(item) != -1;
  }

  public int indexOf(AnnotationTerm item) {
    return indexOf(item, 0);
  }

  public int indexOf(AnnotationTerm item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, AnnotationTerm item) {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, AnnotationTermList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public Iterator<AnnotationTerm> iterator() {
    // Iteration goes through a GenericList constructed around this list on each call.
    return toGeneric().iterator();
  }

  public AnnotationTerm last() {
    return (AnnotationTerm) NullableObject.getValue(getUntypedList().last());
  }

  public int lastIndexOf(AnnotationTerm item) {
    // Integer.MAX_VALUE, the largest int, is passed as the start, so it is never below any valid
    // index.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(AnnotationTerm item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public AnnotationTerm pop() {
    return (AnnotationTerm) NullableObject.getValue(getUntypedList().pop());
  }

  public int push(AnnotationTerm item) {
    return getUntypedList().push(item);
  }

  public AnnotationTermList reverse() {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, AnnotationTerm item) {
    getUntypedList().set(index, item);
  }

  public static AnnotationTermList share(ListBase list) {
    // from runs before shareWith, so the result holds only the source's AnnotationTerm items when
    // shareWith is called with the source.
    AnnotationTermList result = from(list);
    result.shareWith(list);
    return result;
  }

  public AnnotationTerm shift() {
    return (AnnotationTerm) NullableObject.getValue(getUntypedList().shift());
  }

  public AnnotationTermList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  public AnnotationTermList slice(int start, int end) {
    // Capacity is end - start, so slice(1, 4) asks for room for 3, and addRange then copies that
    // range in.
    AnnotationTermList result = new AnnotationTermList(end - start);
    result.getUntypedList().addRange(getUntypedList(), start, end);
    return result;
  }

  public AnnotationTermList sort() {
    getUntypedList().sort();
    return this;
  }

  public List<AnnotationTerm> toGeneric() {
    return new GenericList<AnnotationTerm>(this);
  }

  public int unshift(AnnotationTerm item) {
    return getUntypedList().unshift(item);
  }
}
