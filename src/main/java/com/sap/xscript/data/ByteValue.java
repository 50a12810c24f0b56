/*
 * Wraps a single signed byte as a DataValue, with static helpers to compare values, test equality
 * and convert between the wrapper, a nullable Byte and an untyped object that must pass
 * DataValue.checkType with code 5, the same code getDataType reports.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class ByteValue extends DataValue
{
  public static int compare(ByteValue x, ByteValue y)
  {
    byte xv = x.getValue();
    byte yv = y.getValue();
    int result;
    // Orders by signed byte value, so comparing -5 with 3 gives -1 and comparing 3 with -5 gives
    // 1.
    if (xv == yv)
    {
      result = 0;
    }
    else
    {
      if (xv < yv)
      {
        result = -1;
      }
      else
      {
        result = 1;
      }
    }
    return result;
  }

  public static boolean equal(ByteValue x, ByteValue y)
  {
    boolean result = true;
    // Two nulls count as equal, and a null against a non-null is unequal.
    if ((x != null) && (y != null))
    {
      if (x.getValue() != y.getValue())
      {
        result = false;
      }
    }
    else if ((x == null) != (y == null))
    {
      result = false;
    }
    return result;
  }

  public boolean equals(Object value)
  {
    return (value instanceof ByteValue) && (getByte(value) == getValue());
  }

  public static byte getByte(Object value)
  {
    DataValue.checkType(value, 5);
    return ((ByteValue) NullableObject.getValue(value)).getValue();
  }

  public DataType getDataType()
  {
    return DataType.forCode(5);
  }

  public byte getValue()
  {
    return value_;
  }

  public int hashCode()
  {
    // Hashing the formatted text keeps the hash in step with equals, since both derive from the
    // single byte value.
    return PearsonHashing.hashString(toString());
  }

  public static ByteValue of(byte value)
  {
    return create(value);
  }

  public static ByteValue ofNullable(Byte value)
  {
    // A null Byte maps to a null wrapper rather than to a default value.
    return ((value == null) ? null : create(NullableByte.getValue(value)));
  }

  public static Byte toNullable(Object value)
  {
    return ((value == null) ? null : NullableByte.withValue(getByte(value)));
  }

  public String toString()
  {
    return SchemaFormat.formatByte(getValue());
  }

  private ByteValue()
  {
  }

  protected byte value_;

  private static ByteValue create(byte value)
  {
    ByteValue object = new ByteValue();
    object.value_ = value;
    return object;
  }
}
