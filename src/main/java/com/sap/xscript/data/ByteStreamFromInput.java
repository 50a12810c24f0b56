/*
 * Adapts a java.io.InputStream to ByteStream, wrapping each IOException in a RuntimeIOException
 * carried by a DataStreamException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.InputStream;

class ByteStreamFromInput extends ByteStream
{

  public ByteStreamFromInput(InputStream input)
  {
    my_input = input;
  }

  public void close()
  {
    if (my_input != null)
    {
      try
      {
        my_input.close();
        // Clearing the reference makes a second close do nothing and makes later readByte calls
        // fail with "stream is closed".
        my_input = null;
      }
      catch (IOException ex)
      {
        throw DataStreamException.withCause(new RuntimeIOException(ex));
      }
    }
  }


  public int readByte()
  {
    InputStream input = my_input;
    if (input == null)
    {
      throw DataStreamException.withMessage("stream is closed");
    }
    else
    {
      try
      {
        // Returns the InputStream's value directly, so -1 marks end of input.
        return input.read();
      }
      catch (IOException ex)
      {
        throw DataStreamException.withCause(new RuntimeIOException(ex));
      }
    }
  }

  private ByteStreamFromInput()
  {
  }

  private InputStream my_input;
}
