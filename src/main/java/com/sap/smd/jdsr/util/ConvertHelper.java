/*
 * The integer and byte conversions pass straight to DSRConvert with the same arguments; only the
 * hex helpers are written here.
 */
package com.sap.smd.jdsr.util;

import com.sap.smd.jdsr.statistics.DSRConvert;

/**
 * Conversions between integers, bytes and hex strings used by the passport encoding. The integer
 * conversions are big-endian and unsigned, as in DSRConvert.
 */
public final class ConvertHelper {

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private ConvertHelper() {}

  public static void int2OneByte(int value, byte[] buffer, int offset) {
    DSRConvert.int2OneByte(value, buffer, offset);
  }

  public static void int2TwoByte(int value, byte[] buffer, int offset) {
    DSRConvert.int2TwoByte(value, buffer, offset);
  }

  public static void int2FourByte(int value, byte[] buffer, int offset) {
    DSRConvert.int2FourByte(value, buffer, offset);
  }

  public static int oneByte2Int(byte[] buffer, int offset) {
    return DSRConvert.oneByte2Int(buffer, offset);
  }

  public static int twoByte2Int(byte[] buffer, int offset) {
    return DSRConvert.twoByte2Int(buffer, offset);
  }

  public static int fourByte2Int(byte[] buffer, int offset) {
    return DSRConvert.fourByte2Int(buffer, offset);
  }

  /**
   * @return two upper-case hex digits per byte
   */
  public static String byteArrayToHex(byte[] bytes) {
    char[] out = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      // The shift and mask split each byte into its high and low nibble, so -1 (0xFF) gives "FF"
      // and not a sign-extended value.
      out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
      out[2 * i + 1] = HEX[bytes[i] & 0x0F];
    }
    return new String(out);
  }

  /**
   * Reads two hex digits of either case per byte.
   */
  public static byte[] hexToByteArray(String hex) {
    // An odd trailing digit is ignored: "ABC" gives one byte, 0xAB.
    byte[] out = new byte[hex.length() / 2];
    for (int i = 0; i < out.length; i++) {
      // Character.digit gives the value 0..15 of a hex digit of either case; the first digit is
      // shifted into the top nibble.
      out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
    }
    return out;
  }

  /**
   * @return the hex digits upper-cased and filled up with '0' at the end to 32 digits (a longer
   *         input is cut to 32), so the leading digits stay unique when the guid is shortened
   */
  public static String formatTraceGuid(String hexDigits) {
    // Example: "ab12" becomes "AB12" followed by 28 zeros; a null input throws
    // NullPointerException.
    StringBuilder sb = new StringBuilder(hexDigits.toUpperCase());
    while (sb.length() < 32) {
      sb.append('0');
    }
    // substring cuts a longer input to its first 32 digits; a shorter one is exactly 32 by now.
    return sb.substring(0, 32);
  }
}
