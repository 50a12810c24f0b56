/*
 * Set of arbitrary values over the untyped set from SetBase; add chains by returning this, delete
 * returns the set's boolean result, and values copies the members into a new AnyList sized to
 * size().
 */
package com.sap.xscript.data;

public class AnySet extends SetBase {
  private static AnySet empty_ = new AnySet(Integer.MIN_VALUE);

  public AnySet() {
    this(16);
  }

  public AnySet(int capacity) {
    super(capacity);
  }

  public AnySet add(Object value) {
    getUntypedSet().add(value);
    return this;
  }

  public boolean delete(Object value) {
    return getUntypedSet().delete(value);
  }

  public static AnySet getEmpty() {
    return empty_;
  }

  public boolean has(Object value) {
    return getUntypedSet().has(value);
  }

  public AnyList values() {
    AnyList result = new AnyList(size());
    getUntypedSet().copyValuesTo(result.getUntypedList());
    return result;
  }
}
