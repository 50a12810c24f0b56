/*
 * Wraps an unsigned byte value, stored in an int, as a DataValue whose type code is 13. Instances
 * come only from of and ofNullable through create, because the constructor is private. Equality,
 * ordering and hashing all use the stored int. toInt widens a signed Java byte into the 0 to 255
 * range.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

//- IMPLEMENTATION -------------------------------------------------------------

public class UnsignedByte extends DataValue
{
  //- PROPERTIES --- (OVERRIDE/PUBLIC) ---------------------------------------------

  @Override
  public DataType getDataType()
  {
    return (DataType.forCode(13));
  }

  //- METHODS --- (OVERRIDE/PUBLIC) ------------------------------------------------

  @Override
  public boolean equals(Object value)
  {
    // A null or differently typed argument fails instanceof, so equals returns false for it.
    if (value instanceof UnsignedByte)
      return (UnsignedByte.getInt(value) == getValue());
    else
      return (false);
  }

  @Override
  public int hashCode()
  {
    // Hashes the decimal text from toString, so instances with equal values hash alike, as equals
    // requires.
    return (PearsonHashing.hashString(toString()));
  }

  @Override
  public String toString()
  {
    return (SchemaFormat.formatInt(getValue()));
  }

  //- METHODS --- (PUBLIC INSTANCE) ------------------------------------------------

  public int getValue()
  {
    return (value_);
  }

  //- METHODS --- (PUBLIC STATIC) --------------------------------------------------

  public static int compare(UnsignedByte x, UnsignedByte y)
  {
    int xv = x.getValue();
    int yv = y.getValue();

    // Example: values 3 and 200 give -1. A null argument throws NullPointerException on getValue.
    return (xv == yv ? 0 : xv < yv ? -1 : 1);
  }

  public static boolean equal(UnsignedByte x, UnsignedByte y)
  {
    // Two nulls count as equal; one null and one value do not.
    if (x != null && y != null)
      return (x.getValue() == y.getValue());
    else
      return ((x == null) == (y == null));
  }

  public static int getInt(Object value)
  {
    DataValue.checkType(value, 13);

    return (((UnsignedByte) NullableObject.getValue(value)).getValue());
  }

  public static UnsignedByte of(int value)
  {
    return (create(value));
  }

  public static UnsignedByte ofNullable(Integer value)
  {
    // A null Integer returns null rather than being unboxed.
    return ((value == null ? null : create(NullableInt.getValue(value))));
  }

  public static int toInt(byte value)
  {
    // Masking drops sign extension: byte -1 widens to int -1 (0xFFFFFFFF), and & 0xff gives 255,
    // while 0x7F stays 127.
    return (value & 0xff);
  }

  public static Integer toNullable(Object value)
  {
    return ((value == null ? null : NullableInt.withValue(getInt(value))));
  }

  //- METHODS --- (PRIVATE STATIC) -------------------------------------------------

  private static UnsignedByte create(int value)
  {
    UnsignedByte result = new UnsignedByte();
    result.value_ = value;

    return (result);
  }

  //- CONSTRUCTORS ---- (PRIVATE) --------------------------------------------------

  private UnsignedByte()
  {
  }

  //- DATA ----- (PROTECTED) -------------------------------------------------------

  protected int value_;
}

//- END OF FILE ----------------------------------------------------------------
