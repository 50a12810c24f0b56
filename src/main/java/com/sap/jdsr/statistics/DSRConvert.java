package com.sap.jdsr.statistics;

/**
 * This class contains the Converting methods of byte[] to int or long and vice versa.
 *
 */
public class DSRConvert {
  /**
   * Convert int to byte[1] and copy it into the given buffer
   * @param value the int which should be converted to byte.
   * @param buffer the byte[] which should take the conversion result.
   * @param offset the offset in buffer where we start writing the result.
   */
  public static void int2OneByte(int value, byte[] buffer, int offset) {
    // Only the low 8 bits are kept, so 300 is stored as 44 (300 - 256).
    buffer[offset]   = (byte)((value)     & 0xFF);
  }

  /**
   * Convert int to byte[2] and copy it into the given buffer
   * @param value the int which should be converted to byte.
   * @param buffer the byte[] which should take the conversion result.
   * @param offset the offset in buffer where we start writing the result.
   */
  public static void int2TwoByte(int value, byte[] buffer, int offset) {
    // Written big-endian and limited to the low 16 bits: 0x1234 becomes 0x12 0x34. A value outside
    // 0..65535 is truncated and reads back differently through twoByte2Int.
    buffer[offset]   = (byte)((value>>8)  & 0xFF);
    buffer[offset+1] = (byte)((value)     & 0xFF);
  }

  /**
   * Convert int to byte[4] and copy it into the given buffer.
   * @param value the int which should be converted to byte.
   * @param buffer the byte[] which should take the conversion result-
   * @param offset the offset in buffer where we start writing the result.
   */
  public static void int2FourByte(int value, byte[] buffer, int offset) {
    // Written big-endian: 0x01020304 becomes 01 02 03 04. The buffer must hold offset+3.
    buffer[offset]   = (byte)((value>>24) & 0xFF);
    buffer[offset+1] = (byte)((value>>16) & 0xFF);
    buffer[offset+2] = (byte)((value>>8)  & 0xFF);
    buffer[offset+3] = (byte)((value)     & 0xFF);
  }

  /**
   * Convert long to byte[] and copy it into the given buffer
   * @param value the long which should be converted to byte.
   * @param buffer the byte[] which should take the conversion result-
   * @param offset the offset in buffer where we start writing the result.
   */
  public static void long2EightByte(long value, byte[] buffer, int offset) {
    // Written high byte first; the buffer must hold eight bytes from offset.
    buffer[offset]   = (byte)((value>>56) & 0xFF);
    buffer[offset+1] = (byte)((value>>48) & 0xFF);
    buffer[offset+2] = (byte)((value>>40) & 0xFF);
    buffer[offset+3] = (byte)((value>>32) & 0xFF);
    buffer[offset+4] = (byte)((value>>24) & 0xFF);
    buffer[offset+5] = (byte)((value>>16) & 0xFF);
    buffer[offset+6] = (byte)((value>>8)  & 0xFF);
    buffer[offset+7] = (byte)((value)     & 0xFF);
  }


  /**
   * Read a unsigned byte value out of a buffer form the given offset and returns it as int value.
   * @param buffer the byte[] to read from
   * @param offset the offset of the byte in buffer
   * @return the int which corresponds to the unsigned byte
   */
  public static int oneByte2Int(byte[] buffer, int offset) {
    // A byte is signed, so 0xFF reads as -1 and is shifted to 255. The result always lies in
    // 0..255.
    int retVal = buffer[offset];
    if (retVal < 0) retVal += 256; // Byte is signed
    return(retVal);
  }

  /**
   * Read two unsigned bytes (high byte first) out of a buffer form the given offset and returns them as int value.
   * @param buffer the byte[] to read from
   * @param offset the offset of the first byte in buffer
   * @return the int which corresponds to the unsigned bytes
   */
  public static int twoByte2Int(byte[] buffer, int offset) {
    int signedHigh = buffer[offset];
    int signedLow = buffer[offset+1];
    if (signedHigh < 0) {signedHigh += 256;} // Byte is signed
    if (signedLow  < 0) {signedLow  += 256;} // Byte is signed
    // The result lies in 0..65535. Bytes 0x12 0x34 give 18*256 + 52 = 4660.
    return (signedHigh * 256 +  signedLow);
  }
  /**
   * Read four bytes (high byte first) out of a buffer form the given offset and returns them as int value.
   * @param buffer the byte[] to read from
   * @param offset the offset of the first byte in buffer
   * @return the int which corresponds to the bytes
   */
  public static int fourByte2Int(byte[] buffer, int offset) {
     // The int multiplication wraps, so the result is two's complement. FF FF FF FF gives -1,
     // which reverses int2FourByte.
     int ret = buffer[offset];
    if (ret < 0) { ret += 256; } // Byte is signed
    for (int i = 1; i < 4; i++) {
      int next = buffer[offset+i];
      if (next  < 0) { next  += 256; } // Byte is signed
      ret = ret * 256 + next;
    }
    return (ret);
  }

  /**
   * Read eight bytes (high byte first) out of a buffer form the given offset and returns them as long value.
   * @param buffer the byte[] to read from
   * @param offset the offset of the first byte in buffer
   * @return the long which corresponds to the bytes
   */
  public static long eightByte2Long(byte[] buffer, int offset) {
    // As in fourByte2Int, the arithmetic wraps, so a first byte of 0x80 or more gives a negative
    // long.
    long ret = buffer[offset];
    if (ret < 0) { ret += 256L; } // Byte is signed
    for (int i = 1; i < 8; i++) {
      int next = buffer[offset+i];
      if (next  < 0) { next  += 256; } // Byte is signed
      ret = ret * 256L + next;
    }
    return (ret);
  }

}
