package com.sap.xscript.data;

import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * The data value xs:Int represents a 32-bit signed integer.
 *
 */
public class IntValue extends DataValue {
  
  private IntValue() {
    // use static of() instead of constructor
  }

  /**
   * Compares without subtracting, since a - b overflows for values such as Integer.MIN_VALUE and
   * 1.
   */
  public static int compare(IntValue x, IntValue y) {
    int a = x.getValue();
    int b = y.getValue();
    return a == b ? 0 : a < b ? -1 : 1;
  }
  
  public static boolean equal(IntValue x, IntValue y) {
    // Two nulls are equal and a single null is unequal.
    return x != null && y != null ? x.getValue() == y.getValue() : (x == null) == (y == null);
  }

  
  @Override
  public boolean equals(Object value) {
    // The instanceof check comes before getInt, so other types give false instead of an
    // AssertException.
    return value instanceof IntValue ? getInt(value) == this.getValue() : false;
  }


  @Override
  public DataType getDataType() {
    return DataType.forCode(7);
  }

  /**
   * Returns a value of type {@code int} as the representation of the value {@code value}. Throws 
   * {@link AssertException} if {@code value} is not a value of type 
   * {@link IntValue}.
   * 
   * @param value a value object or a nullable value object
   * @return a value of type {@code int} that represents {@code value}
   */
  public static int getInt(Object value) {
    // The type check comes before the cast, so a wrong type raises AssertException instead of
    // ClassCastException.
    DataValue.checkType(value, 7);
    return ((IntValue)NullableObject.getValue(value)).getValue();
  }

  public int getValue() {
    return value_;
  }

  @Override
  public int hashCode() {
    // The hash comes from the decimal text, so equal ints give equal hashes.
    return PearsonHashing.hashString(this.toString());
  }
  
  /**
   * Returns a value object of type {@link IntValue} representing the value {@code value}. 
   * 
   * @param value a value of type {@code int}
   * @return a value object of type {@link IntValue} representing the value {@code value}
   */
  public static IntValue of(int value) {
    return create(value);
  }

  /**
   * Returns a value object of type {@link IntValue} representing the value {@code value}. If 
   * {@code value} is {@code null}  the method returns null and thus represents a 
   * null object.
   * 
   * @param value a value of type {@link Integer} or null
   * @return a value object of type {@link IntValue} representing the value {@code value} or 
   * null in case of {@code value} is {@code null}
   */
  public static IntValue ofNullable(Integer value) {
    return value == null ? null : IntValue.create(NullableInt.getValue(value));
  }

  /**
   * Converts a value of type {@link IntValue} represented by a value of type {@code Object} 
   * to a nullable type object. If {@code value} is {@code null}, the method returns 
   * {@code null}.
   * 
   * @param value a value of type {@code Object} managing a {@link IntValue} object or a 
   * null object
   * @return the nullable type object for {@link IntValue} value represented by 
   * {@code value} or null in case of {@code value} is {@code null}
   */
  public static Integer toNullable(Object value) {
    return value == null ? null : NullableInt.withValue(IntValue.getInt(value));
  }

  /**
   * Returns the decimal string representation of this value object. 
   * 
   * @return the decimal string representation of this value object
   */
  public String toString() {
    return SchemaFormat.formatInt(this.getValue());
  }
  
  protected int value_;

  /**
   * Every call creates a new object, so two IntValue objects for the same int are not ==. Compare
   * them with equals or equal().
   */
  private static IntValue create(int value) {
    IntValue result = new IntValue();
    result.value_ = value;
    return result;
  }
}
