package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.NullableObject;

/**
 * The data value xs:Guid represents a GUID.
 *
 */
public class GuidValue extends DataValue {
  
  private GuidValue() {
    // use static of() instead of constructor
  }

  /**
   * Orders by the binary form of the GUIDs, not by their string form. Neither argument may be
   * null.
   */
  public static int compare(GuidValue x, GuidValue y) {
    byte[] a = x.getValue().toBinary();
    byte[] b = y.getValue().toBinary();
    return BinaryFunction.compareTo(a, b);
  }
  
  public static boolean equal(GuidValue x, GuidValue y) {
    // Two nulls are equal and a single null is unequal. Otherwise the binary forms are compared.
    return x != null && y != null ? BinaryOperator.equal(x.getValue().toBinary(), y.getValue().toBinary()) : (x == null) == (y == null);
  }

  
  @Override
  public String toString() {
    // The text form is the 36-character one, the same as toString36().
    return getValue().toString36();
  }


  @Override
  public DataType getDataType() {
    return DataType.forCode(18);
  }

  public GUID getValue() {
    return value_;
  }
  
  /**
   * Returns a value object that represents GUID {@code value}. 
   * 
   * @param value a GUID represented by a {@link GUID} object
   * @return a value object of type {@link GuidValue} that corresponds to the GUID {@code value}
   */
  public static GuidValue of(GUID value) {
    return create(value);
  }

  /**
   * Returns a value object that represents the GUID {@code value}, or {@code null} if {@code value} 
   * is {@code null}. 
   * 
   * @param value a {@link GUID} object or {@code null}
   * @return a value object that represents the GUID {@code value}, or {@code null}
   */
  public static GuidValue ofNullable(GUID value) {
    // A null GUID gives a null value object rather than a wrapper.
    return value == null ? null : GuidValue.create(NullableObject.getValue(value));
  }

  /**
   * Returns a value object of type {@link GuidValue} that corresponds to the given 
   * GUID string.
   * 
   * @param text a GUID as a formatted string 
   * @return the corresponding value object of type {@link GuidValue} 
   */
  public static GuidValue parse(String text) {
    return GuidValue.create(GUID.fromString(text));
  }

  /**
   * Returns a value object of type {@link GuidValue} that represents a randomly 
   * generated GUID. 
   * 
   * @return a value object of type {@link GuidValue} that represents a randomly 
   * generated GUID
   */
  public static GuidValue random() {
    return GuidValue.create(GUID.newRandom());
  }

  /**
   * Converts this value object to a byte array representation. 
   * 
   * @return a byte array representing this ID
   */
  public byte[] toBinary() {
    return getValue().toBinary();
  }

  /**
   * Returns the string representation of this value object in standard GUID 
   * 32 character formatting.
   * 
   * @return the string representation of this value object 
   */
  public String toString32() {
    return getValue().toString32();
  }

  /**
   * Returns the string representation of this value object in standard GUID 
   * 36 character formatting.
   * 
   * @return the string representation of this value object 
  */
  public String toString36() {
    return getValue().toString36();
  }
  
  protected GUID value_;

  /**
   * Stores the given GUID reference. value_ is assigned only here within this class.
   */
  private static GuidValue create(GUID value) {
    GuidValue result = new GuidValue();
    result.value_ = value;
    return result;
  }
}
