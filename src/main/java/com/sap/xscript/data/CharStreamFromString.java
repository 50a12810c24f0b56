/*
 * Reads UTF-16 chars from a String, advancing my_offset until my_length, which is an exclusive end
 * index (CharStream.fromString passes start plus length). undoRead ignores its argument and moves
 * back one position, never below zero.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

class CharStreamFromString extends CharStream
{
  @Override
  public int readChar()
  {
    int index = getMy_offset();
    int length = getMy_length();
    int cp;
    if (index < length)
    {
      String source = getMy_string();
      // Returns each char unchanged, so a character above U+FFFF comes back as two surrogate
      // reads, and -1 once the end index is reached.
      cp = source.charAt(index);
      setMy_offset(index + 1);
    }
    else
    {
      cp = -1;
    }
    return cp;
  }


  @Override
  public void undoRead(char octet)
  {
    Ignore.valueOf_char(octet);

    int index = getMy_offset();
    setMy_offset(((index == 0) ? 0 : (index - 1)));
  }


  public static CharStreamFromString getInstance(String source, int offset, int length)
  {
    return create(offset, source, length);
  }

  private CharStreamFromString()
  {
  }


  private int getMy_length()
  {
    return my_length;
  }

  private int getMy_offset()
  {
    return my_offset;
  }

  private String getMy_string()
  {
    return my_string;
  }

  private int my_length;
  private int my_offset;
  private String my_string;

  private void setMy_length(int value)
  {
    my_length = value;
  }


  private static CharStreamFromString create(int offset, String string, int length)
  {
    CharStreamFromString object = new CharStreamFromString();
    object.setMy_offset(offset);
    object.setMy_string(string);
    object.setMy_length(length);
    return object;
  }

  private void setMy_offset(int value)
  {
    my_offset = value;
  }

  private void setMy_string(String value)
  {
    my_string = value;
  }
}
