/*
 * Wraps a single char as a DataValue, with static helpers to compare values, test equality and
 * convert between the wrapper, a nullable Character and an untyped object that must pass
 * DataValue.checkType with code 4, the code getDataType also reports.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;

public class CharValue extends DataValue
{
  public static int compare(CharValue x, CharValue y)
  {
    int result;
    // Null sorts before any value and two nulls compare as 0; for example, a null x against a
    // non-null y gives 0 - 1 = -1.
    if ((x != null) && (y != null))
    {
      char xv = x.getValue();
      char yv = y.getValue();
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
    }
    else
    {
      int xv = ((x == null) ? 0 : 1);
      int yv = ((y == null) ? 0 : 1);
      result = xv - yv;
    }
    return result;
  }

  public static boolean equal(CharValue x, CharValue y)
  {
    boolean result = true;
    // Two nulls are equal, and a null against a non-null is unequal.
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
    return (value instanceof CharValue) && (getChar(value) == getValue());
  }

  public static char getChar(Object value)
  {
    DataValue.checkType(value, 4);
    return ((CharValue) NullableObject.getValue(value)).getValue();
  }

  public DataType getDataType()
  {
    return DataType.forCode(4);
  }

  public char getValue()
  {
    return value_;
  }

  public int hashCode()
  {
    // Hashing the text from CharFunction.toString keeps the hash consistent with equals, which
    // compares the char alone.
    return PearsonHashing.hashString(toString());
  }

  public static CharValue of(char value)
  {
    return create(value);
  }

  public static CharValue ofNullable(Character value)
  {
    return ((value == null) ? null : create(NullableChar.getValue(value)));
  }

  public static Character toNullable(Object value)
  {
    return ((value == null) ? null : NullableChar.withValue(getChar(value)));
  }

  public String toString()
  {
    return CharFunction.toString(getValue());
  }

  private CharValue()
  {
  }

  protected char value_;

  private static CharValue create(char value)
  {
    CharValue object = new CharValue();
    object.value_ = value;
    return object;
  }
}
