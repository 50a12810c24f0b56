/*
 * Decodes UTF-8 bytes from a DataFileReader into Unicode code points and builds strings, lines or
 * whole-file text from them. Every text method goes through readChar, which pulls a lead byte plus
 * its continuation bytes from the shared reader and returns -1 at end of input. addCodePoint then
 * appends each code point as one or two UTF-16 chars. Instances come from open, withBufferSize
 * returns the same instance for chaining, and the static readAll and readLines open, drain and
 * close a file in one call.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.data.StringList;

public class TextFileReader
{
  private DataFileReader reader;

  private TextFileReader() {}

  private void badUTF8()
  {
    throw FileSystemException.withMessage("Invalid UTF-8 encoding.");
  }

  public void close()
  {
    getReader().close();
  }

  private DataFileReader getReader()
  {
    return reader;
  }

  public long getPosition()
  {
    return getReader().getPosition();
  }

  public static TextFileReader open(String file)
  {
    return create(DataFileReader.open(file));
  }

  /**
   * Counts code points, not chars, so a supplementary character uses one unit of length but adds
   * two chars. Returns null only when input ends before any code point; otherwise a short read at
   * end returns what was gathered, e.g. length 5 with 3 code points left gives those 3.
   */
  public String read(int length)
  {
    if(length < 1)
      throw FileSystemException.withMessage(CharBuffer.append3("Bad read length (",
          IntFunction.toString(length), ")"));
    CharBuffer chars = new CharBuffer(length);
    int count = 0;
    while(count < length) {
      int c = readChar();
      if(c != -1) {
        addCodePoint(chars, c);
        ++count;
      } else {
        if(count == 0)
          return null;
        break;
      }
    }
    return chars.toString();
  }

  /**
   * Resolves the name through FileSystem.resolveName before opening; the finally block closes the
   * reader even when invalid UTF-8 throws midway.
   */
  public static String readAll(String file)
  {
    String resolvedFile = FileSystem.resolveName(file);
    TextFileReader reader = TextFileReader.open(resolvedFile);
    CharBuffer chars = new CharBuffer();
    try {
      for(;;) {
        int c = reader.readChar();
        if(c == -1)
          break;
        addCodePoint(chars, c);
      }
    } finally {
      reader.close();
    }
    return chars.toString();
  }

  private static void addCodePoint(CharBuffer chars, int c)
  {
    chars.append(new String(Character.toChars(c)));
  }

  /**
   * Returns the next code point, or -1 when readByte signals end with -1. Lead bytes below 0x80
   * pass through; a high nibble of 0xC or 0xD takes one continuation byte, 0xE takes two, and
   * every other lead byte takes three. Each continuation byte must be present and of the form
   * 10xxxxxx, or badUTF8 throws.
   */
  public int readChar()
  {
    int c, b1, b2, b3;
    DataFileReader reader = getReader();

    // Read the lead byte
    c = reader.readByte();
    if(c == -1) {
      c = -1;
    } else if(c < 0x80) {
    } else {
      int h = c / 0x10;
      if(h >= 0xC && h <= 0xD) {
        // Process the trailing byte
        b1 = reader.readByte();
        if(b1 == -1)
          badUTF8();
        if(b1 / 0x40 != 2) // 10xxxxxx
          badUTF8();
        // Five payload bits from the lead and six from the continuation: C3 A9 gives 3 * 0x40 +
        // 0x29 = 0xE9.
        c = (c & 0x1F) * 0x40 + (b1 & 0x3F);
      } else if(h == 0xE) {
        // Process the two trailing bytes
        b1 = reader.readByte();
        b2 = reader.readByte();
        if(b1 == -1 || b2 == -1)
          badUTF8();
        if(b1 / 0x40 != 2 || b2 / 0x40 != 2)
          badUTF8();
        c = (c & 0x0F) * 0x1000 + (b1 & 0x3F) * 0x40 + (b2 & 0x3F);
      } else {
        // Process the three trailing bytes
        b1 = reader.readByte();
        b2 = reader.readByte();
        b3 = reader.readByte();
        if(b1 == -1 || b2 == -1 || b3 == -1)
          badUTF8();
        if(b1 / 0x40 != 2 || b2 / 0x40 != 2 || b3 / 0x40 != 2)
          badUTF8();
        // Three lead bits scaled by 0x040000 (a shift of 18), then 12, 6 and 0 bits for the
        // continuation bytes.
        c = (c & 0x07) * 0x040000 + (b1 & 0x3F) * 0x1000 + (b2 & 0x3F) * 0x40 + (b3 & 0x3F);
      }
    }
    return c;
  }

  /**
   * Splits on \n only and drops every \r wherever it appears, so CRLF and LF input give the same
   * lines; other control chars below 32 stay in the line. A non-empty partial line at end is
   * returned and null comes only when nothing remains, so a trailing \n yields no extra empty
   * line.
   */
  public String readLine()
  {
    CharBuffer line = new CharBuffer();
    String s;
    for(;;) {
      int c = readChar();
      if(c < 32) {
        if(c == -1) {
          if(line.getLength() == 0)
            s = null;
          else
            s = line.toString();
          break;
        } else if(c == '\n') {
          s = line.toString();
          break;
        } else if(c == '\r') {
          continue;
        }
      }
      addCodePoint(line, c);
    }
    return s;
  }

  public static StringList readLines(String file)
  {
    StringList lines = new StringList();
    TextFileReader input = TextFileReader.open(file);
    try {
      for(;;) {
        String line = input.readLine();
        if(line == null)
          break;
        lines.add(line);
      }
    } finally {
      input.close();
    }
    return lines;
  }

  private void setReader(DataFileReader value)
  {
    reader = value;
  }

  public TextFileReader withBufferSize(int size)
  {
    getReader().withBufferSize(size);
    return this;
  }

  private static TextFileReader create(DataFileReader reader)
  {
    TextFileReader x = new TextFileReader();
    x.setReader(reader);
    return x;
  }
}
