/*
 * Base for character streams: readChar and writeChar throw by default, so a subclass enables
 * reading or writing by overriding one of them, and read, readString, write and writeString loop
 * over those single-character calls. fromString and fromInput pick a string-backed or a UTF-8
 * input-backed subclass. Entity tag and media type are plain fields carried with the stream.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;

import java.io.InputStream;

abstract public class CharStream extends DataValue
{

  public static CharStream fromInput(InputStream input)
  {
    return new CharStreamFromInput(input);
  }


  public void close()
  {
  }


  public void flush()
  {
  }


  public static CharStream fromString(String value)
  {
    return fromString(value, 0, 2147483647);
  }


  public static CharStream fromString(String value, int start)
  {
    return fromString(value, start, 2147483647);
  }

  public static CharStream fromString(String value, int start, int limit)
  {
    // Clamps limit to the string's length and the span to zero or more, then passes an end index,
    // not a length; for "hello" with start 1 the stream covers indexes 1 to 4, and a start of 7
    // yields an end of 7 and so a stream that is empty from the first read.
    limit = IntMath.min(limit, value.length());
    int length = IntMath.max(0, (limit - start));
    return CharStreamFromString.getInstance(value, start, start + length);
  }


  public DataType getDataType()
  {
    return DataType.forCode(20);
  }


  public String getEntityTag()
  {
    return entityTag_;
  }


  public String getMediaType()
  {
    return mediaType_;
  }

  public int read(CharBuffer buffer, int limit)
  {
    int start = buffer.getLength();
    // Stops after limit characters or at the first -1, and returns how many characters were
    // appended after whatever the buffer already held.
    for (int index = 0; index < limit; index++)
    {
      int ch = readChar();
      if (ch == -1)
      {
        break;
      }
      buffer.add((char) ch);
    }
    int finish = buffer.getLength();
    return (finish - start);
  }


  public int readChar()
  {
    throw DataStreamException.withMessage("stream is write-only");
  }


  public String readString()
  {
    return readString(2147483647);
  }


  public String readString(int limit)
  {
    // The initial buffer capacity is capped at 100, whatever limit is.
    int capacity = IntMath.min(100, limit);
    CharBuffer buffer = new CharBuffer(capacity);
    read(buffer, limit);
    String result = buffer.toString();
    // An empty read is reported as null rather than as an empty string, so callers see null at end
    // of stream.
    if (result.length() == 0)
    {
      result = null;
    }
    return result;
  }


  public void setEntityTag(String value)
  {
    entityTag_ = value;
  }


  public void setMediaType(String value)
  {
    mediaType_ = value;
  }


  public String toString()
  {
    return "CharStream";
  }


  public void undoRead(char octet)
  {
    Ignore.valueOf_char(octet);
    throw DataStreamException.withMessage("undo not supported");
  }


  public void write(CharBuffer buffer)
  {
    write(buffer, 0, 2147483647);
  }


  public void write(CharBuffer buffer, int start)
  {
    write(buffer, start, 2147483647);
  }


  public void write(CharBuffer buffer, int start, int limit)
  {
    // Clamps limit to the buffer length; with a 10-character buffer and start 3, characters 3 to 9
    // are written one by one through writeChar.
    limit = IntMath.min(limit, buffer.getLength());
    int finish = IntMath.max(0, (limit - start));
    for (int index = start; index < start + finish; index++)
    {
      writeChar(buffer.get(index));
    }
  }


  public void writeChar(char octet)
  {
    Ignore.valueOf_char(octet);
    throw DataStreamException.withMessage("stream is read-only");
  }


  public void writeString(String value)
  {
    writeString(value, 0, 2147483647);
  }


  public void writeString(String value, int start)
  {
    writeString(value, start, 2147483647);
  }


  public void writeString(String value, int start, int limit)
  {
    limit = IntMath.min(limit, value.length());
    int finish = IntMath.max(0, (limit - start));
    for (int index = start; index < start + finish; index++)
    {
      writeChar(value.charAt(index));
    }
  }

  protected String entityTag_;
  protected String mediaType_;
}
