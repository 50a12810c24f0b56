/*
 * Adapts a ByteStream to the InputStream API by forwarding each read to readByte; close releases
 * the wrapped stream and clears it, so later reads throw.
 */
package com.sap.xscript.data;

import java.io.InputStream;

class InputFromByteStream extends InputStream {
  public InputFromByteStream(ByteStream input) {
    my_input = input;
  }
  public void close() {
    if (my_input != null) {
      my_input.close();
      // Clearing the field makes a second close call do nothing.
      my_input = null;
    }
  }
  public int read() {
    ByteStream input = my_input;
    if (input == null)
      throw DataStreamException.withMessage("stream is closed");
    return input.readByte();
  }
  
  
  
  private ByteStream my_input;

  private InputFromByteStream() {
    // use the public constructor instead
  }
}
