package com.sap.xscript.data;

import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.NullableInteger;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/** Wrapper for a value of integer type.
    IntegerValue objects are immutable (their outward value can
    never be changed). IntegerValue objects are constructed using the
    {@link #of(java.math.BigInteger)} and {@link #ofNullable(java.math.BigInteger)}
    factory functions; the value of a IntegerValue object can be accessed using
    {@link #getValue()}.
    @xsgenerated
    @see java.math.BigInteger */
public class IntegerValue extends DataValue {
  /**
   * Private, so instances come only from of and ofNullable by way of create.
   */
  private IntegerValue() { }

  /**
   * Yields only -1, 0 or 1. Both arguments must be non-null.
   */
  public static int compare(IntegerValue x, IntegerValue y) {
    java.math.BigInteger xValue = x.getValue();
    java.math.BigInteger yValue = y.getValue();
    return IntegerOperator.equal(xValue, yValue) ? 0 : (IntegerOperator.lessThan(xValue, yValue)) ? -1 : 1;
  }

  /** @return {@code true} if x and y represent the same value. */
  public static boolean equal(IntegerValue x, IntegerValue y) {
    // Two nulls count as equal, and exactly one null gives false.
    boolean result = true;
    if (x != null && y != null) {
      result = IntegerOperator.equal(x.getValue(), y.getValue());
    } else if ((x == null) != (y == null)) {
      result = false;
    }
    return result;
  }

  /** @return {@code true} if item represents the same value. */
  public boolean equals(final Object other) {
    return other instanceof IntegerValue && IntegerOperator.equal(getInteger(other), getValue());
  }

  public DataType getDataType() {
    return DataType.forCode(9);
  }

  /** @return the BigInteger within object. */
  public static java.math.BigInteger getInteger(final Object object) {
    // Checks object against code 9, the same code getDataType reports for this class.
    DataValue.checkType(object, 9);
    return ((IntegerValue)(NullableObject.getValue(object))).getValue();
  }

  /** @return the BigInteger represented by this object. */
  public java.math.BigInteger getValue() { return value_; }

  public int hashCode() {
    // Derived from the formatted text, so it depends on the value and not on object identity.
    return PearsonHashing.hashString(toString());
  }

  /** @return object initialized with primitive value. */
  public static IntegerValue of(final java.math.BigInteger value) {
    // Has no null check here, unlike ofNullable.
    return create(value);
  }

  /** @return object initialized with nullable primitive value. */
  public static IntegerValue ofNullable(final java.math.BigInteger value) {
    // A null argument gives null rather than a wrapper.
    return value == null ? null : create(NullableInteger.getValue(value));
  }

  /** Extracts the nullable primitive value from a nullable object.
      @return the primitive value or null if the object is null. */
  public static java.math.BigInteger toNullable(final Object object) {
    return object == null ? null : NullableInteger.withValue(getInteger(object));
  }

  /** Returns a text representation of this object.
      @return a representation of the value */
  public String toString() {
    return SchemaFormat.formatInteger(getValue());
  }

  private static IntegerValue create(java.math.BigInteger value) {
    IntegerValue x = new IntegerValue();
    x.value_ = value;
    return x;
  }

  protected java.math.BigInteger value_;
}
