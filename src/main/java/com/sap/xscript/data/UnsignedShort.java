/*
 * Wraps an unsigned short value, stored in an int, as a DataValue whose type code is 14. Instances
 * come only from of and ofNullable through create, because the constructor is private. Equality,
 * ordering and hashing all use the stored int. toInt widens a signed Java short into the 0 to
 * 65535 range.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

//- IMPLEMENTATION -------------------------------------------------------------

public class UnsignedShort extends DataValue
{
  //- PROPERTIES --- (OVERRIDE/PUBLIC) ---------------------------------------------

  @Override
  public DataType getDataType()
  {
    return (DataType.forCode(14));
  }

  //- METHODS --- (OVERRIDE/PUBLIC) ------------------------------------------------

  @Override
  public boolean equals(Object value)
  {
    // A null or differently typed argument fails instanceof, so equals returns false for it.
    if (value instanceof UnsignedShort)
      return (UnsignedShort.getInt(value) == getValue());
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

  public static int compare(UnsignedShort x, UnsignedShort y)
  {
    int xv = x.getValue();
    int yv = y.getValue();

    // Example: values 5 and 40000 give -1. A null argument throws NullPointerException on
    // getValue.
    return (xv == yv ? 0 : xv < yv ? -1 : 1);
  }

  public static boolean equal(UnsignedShort x, UnsignedShort y)
  {
    // Two nulls count as equal; one null and one value do not.
    if (x != null && y != null)
      return (x.getValue() == y.getValue());
    else
      return ((x == null) == (y == null));
  }

  public static int getInt(Object value)
  {
    DataValue.checkType(value, 14);

    return (((UnsignedShort) NullableObject.getValue(value)).getValue());
  }

  public static UnsignedShort of(int value)
  {
    return (create(value));
  }

  public static UnsignedShort ofNullable(Integer value)
  {
    // A null Integer returns null rather than being unboxed.
    return ((value == null ? null : create(NullableInt.getValue(value))));
  }

  public static int toInt(short value)
  {
    // Masking drops sign extension: short -1 widens to int -1, and & 0xffff gives 65535, while
    // -32768 becomes 32768.
    return (value & 0xffff);
  }

  public static Integer toNullable(Object value)
  {
    return ((value == null ? null : NullableInt.withValue(getInt(value))));
  }

  //- METHODS --- (PRIVATE STATIC) -------------------------------------------------

  private static UnsignedShort create(int value)
  {
    UnsignedShort result = new UnsignedShort();
    result.value_ = value;

    return (result);
  }

  //- CONSTRUCTORS ---- (PRIVATE) --------------------------------------------------

  private UnsignedShort()
  {
  }

  //- DATA ----- (PROTECTED) -------------------------------------------------------

  protected int value_;
}

//- END OF FILE ----------------------------------------------------------------
