package com.sap.smd.jdsr.statistics;

/**
 * Big-endian conversions between integers and byte arrays; callers must leave room for the written
 * or read bytes at offset.
 */
public class DSRConvert {
	/**
	 * Helper method for storing an integer value as individual byte at the corresponding position.
	 */
	public static void int2OneByte(int n, byte[] b, int offset)
	   {
	      // Only the low 8 bits are kept, so 300 is stored as 44.
	      b[offset] = (byte)(n & 0xff);
	   }

    /**
     * Helper method for storing an integer value as two bytes at the corresponding position.
     */
	public static void int2TwoByte(int n, byte[] b, int offset)
	   {
	      // Only the low 16 bits are kept, high byte first; 0x1234 gives 0x12, 0x34.
	      b[offset]   = (byte)((n >> 8) & 0xff);
	      b[offset+1] = (byte)((n) & 0xff );
	   }

	/**
	 * Helper method for storing an integer value as four bytes at the corresponding position.
	 */
	public static void int2FourByte(int n, byte[] b, int offset){
		b[offset]   = (byte)((n >> 24) & 0xff);
		b[offset+1] = (byte)((n >> 16) & 0xff);
		b[offset+2] = (byte)((n >> 8) & 0xff);
		b[offset+3] = (byte)((n) & 0xff);
	}

	/**
	 * Helper method for storing an long value as eight bytes at the corresponding position.
	 */
	public static void long2EightByte(long n, byte[] b, int offset){
		b[offset]   = (byte)((n >> 56) & 0xff);
		b[offset+1] = (byte)((n >> 48) & 0xff);
		b[offset+2] = (byte)((n >> 40) & 0xff);
		b[offset+3] = (byte)((n >> 32) & 0xff);
		b[offset+4] = (byte)((n >> 24) & 0xff);
		b[offset+5] = (byte)((n >> 16) & 0xff);
		b[offset+6] = (byte)((n >> 8) & 0xff);
		b[offset+7] = (byte)((n) & 0xff);
	}


	/**
	 * Helper method for reading an integer value from an corresponding position of one byte.
	 * @return the corresponding int value
	 */
	public static int oneByte2Int(byte[] b, int offset){
		// Reads the byte as unsigned, 0..255.
		int r1;
		r1 = b[offset];
		if (r1 < 0) r1 += 256;
		return r1;
	}

	/**
	 * Helper method for reading an integer value from an corresponding position of two bytes.
	 * @return the corresponding int value
	 */
	public static int twoByte2Int(byte[] b, int offset)
	{
	   int r1, r2;
	   r1 = b[offset];
	   r2 = b[offset+1];
	   if (r1 < 0) r1 += 256;
	   if (r2 < 0) r2 += 256;
	   // Unsigned result 0..65535; 0xFF 0xFF gives 65535.
	   return r1 * 256 + r2;
	}


	/**
	 * Helper method for reading an integer value from an corresponding position of four bytes.
	 * @return the corresponding int value
	 */
	public static int fourByte2Int(byte[] b, int offset)
	{
		int result;
		int help;
		// The top byte overflows into the sign, so 0xFF 0xFF 0xFF 0xFF gives -1, matching
		// int2FourByte.
		result = b[offset];
		if (result < 0) result += 256;
		for (int i = 1; i < 4; i++){
			help = b[offset+i];
			if (help < 0) help += 256;
		    result = result * 256 + help;
		}
		return result;
	}

	/**
	 * Helper method for reading a long value from eight bytes at the corresponding position.
	 * @return the corresponding long value
	 */
	public static long eightByte2Long(byte[] b, int offset)
	{
		long result;
		long help;
		// Like fourByte2Int, a top byte of 0x80 or more yields a negative long.
		result = b[offset];
		if (result < 0) result += 256L;
		for (int i = 1; i < 8; i++){
			help = b[offset+i];
			if (help < 0) help += 256;
		    result = result * 256 + help;
		}
		return result;
	}

}
