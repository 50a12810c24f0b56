/*
 * Reads bytes one at a time from a region of a byte array, keeping the current position in
 * my_offset and stopping at my_length, which readByte treats as an exclusive end index rather than
 * a count. getInstance builds the stream through create, and undoRead steps the position back by
 * one.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.Ignore;

class ByteStreamFromBinary extends ByteStream
{
  @Override
  public int readByte()
  {
    int octet;
    int index = getMy_offset();
    int length = getMy_length();
    if (index < length)
    {
      byte[] source = getMy_binary();
      // The stored byte is signed; it goes through ByteFunction.toUnsigned before being returned,
      // and -1 alone signals that the end index was reached.
      octet = source[index];
      setMy_offset(index + 1);
      octet = ByteFunction.toUnsigned((byte) octet);
    }
    else
    {
      octet = -1;
    }
    return octet;
  }


  @Override
  public void undoRead(byte octet)
  {
    Ignore.valueOf_byte(octet);

    int index = getMy_offset();
    setMy_offset(((index == 0) ? 0 : (index - 1)));
  }


  public static ByteStream getInstance(byte[] source, int offset, int length)
  {
    return create(offset, source, length);
  }

  private ByteStreamFromBinary()
  {
  }


  private byte[] getMy_binary()
  {
    return my_binary;
  }

  private byte[] my_binary;

  private int getMy_length()
  {
    return my_length;
  }

  private int getMy_offset()
  {
    return my_offset;
  }

  private int my_length;
  private int my_offset;

  private void setMy_binary(byte[] value)
  {
    my_binary = value;
  }

  private static ByteStreamFromBinary create(int offset, byte[] binary, int length)
  {
    ByteStreamFromBinary object = new ByteStreamFromBinary();
    object.setMy_offset(offset);
    object.setMy_binary(binary);
    object.setMy_length(length);
    return object;
  }

  private void setMy_length(int value)
  {
    my_length = value;
  }

  private void setMy_offset(int value)
  {
    my_offset = value;
  }
}
