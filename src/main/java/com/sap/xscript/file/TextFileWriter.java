/*
 * Encodes strings as UTF-8 and passes the bytes to a DataFileWriter. Every write variant ends in
 * write(text, offset, length), which slices the string, converts it with UTF8.toBinary and writes
 * the bytes; close flushes before closing the underlying writer.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UTF8;

public class TextFileWriter
{
  private DataFileWriter writer;

  private TextFileWriter() {}

  public static TextFileWriter append(String file)
  {
    return create(DataFileWriter.append(file));
  }

  public void close()
  {
    flush();
    getWriter().close();
  }

  public void flush()
  {
    getWriter().flush();
  }

  private DataFileWriter getWriter()
  {
    return writer;
  }

  public long getPosition()
  {
    return getWriter().getPosition();
  }

  public static TextFileWriter open(String file)
  {
    return create(DataFileWriter.open(file));
  }

  private void setWriter(DataFileWriter value)
  {
    writer = value;
  }

  public TextFileWriter withBufferSize(int size)
  {
    getWriter().withBufferSize(size);
    return this;
  }

  public void write(String text)
  {
    write(text, 0, Integer.MAX_VALUE);
  }

  public void write(String text, int offset)
  {
    write(text, offset, Integer.MAX_VALUE);
  }

  /**
   * Offset and length count UTF-16 chars, and length is clipped to what follows offset: "hello"
   * with offset 1 and Integer.MAX_VALUE gives useLength 4 and writes "ello". The substring is
   * skipped when the whole string is written.
   */
  public void write(String text, int offset, int length)
  {
    int useLength = IntMath.min(length, text.length() - offset);
    String t = text;
    if(offset != 0 || useLength != t.length())
      t = StringFunction.substring(t, offset, offset + useLength);
    byte[] data = UTF8.toBinary(t);
    getWriter().write(data);
  }

  public static void writeAll(String file, String text)
  {
    TextFileWriter writer = TextFileWriter.open(file);
    writer.write(text);
    writer.close();
  }

  public void writeChar(char text)
  {
    write(CharFunction.toString(text));
  }

  /**
   * Ends each line with \n alone, the separator TextFileReader.readLine splits on.
   */
  public void writeLine(String text)
  {
    write(text);
    write("\n");
  }

  private static TextFileWriter create(DataFileWriter writer)
  {
    TextFileWriter x = new TextFileWriter();
    x.setWriter(writer);
    return x;
  }
}
