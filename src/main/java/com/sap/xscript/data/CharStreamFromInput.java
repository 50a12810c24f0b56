/*
 * Reads characters from an InputStream by decoding UTF-8 bytes pulled in 1024-byte chunks into
 * my_buffer, with my_offset and my_length marking the unread part. Up to two characters wait in
 * my_next1 and my_next2, which undoRead pushes onto and readChar takes from before it decodes more
 * bytes.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.InputStream;

class CharStreamFromInput extends CharStream
{


  @Override
  public void close()
  {
    if (my_input != null)
    {
      try
      {
        my_input.close();
        my_input = null;
        my_buffer = null;
        my_next1 = -1;
        my_next2 = -1;
        my_offset = 0;
        my_length = 0;
      }
      catch (IOException ex)
      {
        throw DataStreamException.withCause(new RuntimeIOException(ex));
      }
    }
  }


  // Decodes UTF-8; characters above U+FFFF are returned as a surrogate pair.
  @Override
  public int readChar()
  {
    int ch = my_next1;
    if (ch == -1)
    {
      ch = 0;
      byte[] buffer = my_buffer;
      int index = my_offset;
      int limit = my_length;
      int encoding = 0;
      // Each pass consumes one byte, refilling through readMore when the chunk is used up; the
      // locals are reloaded after a refill because readMore replaces the offset and length.
      while (true)
      {
        int remaining = (limit - index);
        if (remaining == 0)
        {
          if (readMore())
          {
            buffer = my_buffer;
            index = my_offset;
            limit = my_length;
            continue;
          }
          else
          {
            return -1;
          }
        }
        else
        {
          // A lead byte sets how many continuation bytes follow and keeps its payload bits, and
          // each continuation byte shifts in six more bits until that count reaches zero.
          int octet = (buffer[index++] & 255);
          if (octet <= 127)
          {
            ch = octet;
            encoding = 0;
          }
          else if (octet <= 191)
          {
            if (encoding > 0)
            {
              ch = ((ch << 6) | (octet & 63));
              encoding -= 1;
            }
          }
          else if (octet <= 223)
          {
            ch = (octet & 31);
            encoding = 1;
          }
          else if (octet <= 239)
          {
            ch = (octet & 15);
            encoding = 2;
          }
          else
          {
            ch = (octet & 7);
            encoding = 3;
          }
          if (encoding == 0)
          {
            break;
          }
        }
      }
      // Characters above U+FFFF are split: for 128512 the high surrogate 55357 is returned now and
      // the low surrogate 56832 waits in my_next1.
      if (ch > 65535)
      {
        my_next1 = (56320 + (ch & 1023));
        my_offset = index;
        return 55296 + ((ch - 65536) >> 10);
      }
      else
      {
        my_offset = index;
      }
    }
    else
    {
      my_next1 = my_next2;
      my_next2 = -1;
    }
    return ch;
  }


  @Override
  public void undoRead(char octet)
  {
    // The pushed char goes in front and the pending one moves back, so a high surrogate can be
    // undone while its low half is still waiting.
    int next = my_next1;
    my_next1 = octet;
    my_next2 = next;
  }


  public CharStreamFromInput(InputStream input)
  {
    my_input = input;
  }

  private CharStreamFromInput()
  {
  }

  private boolean readMore()
  {
    boolean result;
    try
    {
      result = false;
      int count = my_input.read(my_buffer, 0, my_buffer.length);
      // A count below 1 is treated as end of input.
      if (count < 1)
      {
        my_offset = 0;
        my_length = 0;
      }
      else
      {
        my_offset = 0;
        my_length = count;
        result = true;
      }
    }
    catch (IOException ex)
    {
      throw DataStreamException.withCause(new RuntimeIOException(ex));
    }
    return result;
  }

  private byte[] my_buffer = new byte[1024];
  private InputStream my_input;
  private int my_length = 0;
  private int my_next1 = -1;
  private int my_next2 = -1;
  private int my_offset = 0;
}
