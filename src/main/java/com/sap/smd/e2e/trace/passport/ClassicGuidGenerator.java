/*
 * Makes random identifiers. Byte forms come from UUID.randomUUID, and hex forms go through
 * ConvertHelper.byteArrayToHex at two digits per byte.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random guids: the 16 byte ones are the big-endian bytes of a random UUID; the hex forms have as
 * many hex digits as the name says.
 */
public class ClassicGuidGenerator implements IGuidGenerator {

	private static final SecureRandom random = new SecureRandom();

	public String generate32byteGuidHex() {
		return ConvertHelper.byteArrayToHex(generate16byteGuidBytes());
	}

	public String generate16byteGuidHex() {
		// 8 random bytes give 16 hex digits.
		byte[] b = new byte[8];
		random.nextBytes(b);
		return ConvertHelper.byteArrayToHex(b);
	}

	public byte[] generate32byteGuidBytes() {
		byte[] b = new byte[32];
		System.arraycopy(generate16byteGuidBytes(), 0, b, 0, 16);
		// Two separate UUIDs fill the halves, so the 32 bytes are not one UUID repeated.
		System.arraycopy(generate16byteGuidBytes(), 0, b, 16, 16);
		return b;
	}

	public byte[] generate16byteGuidBytes() {
		UUID uuid = UUID.randomUUID();
		byte[] b = new byte[16];
		long msb = uuid.getMostSignificantBits();
		long lsb = uuid.getLeastSignificantBits();
		for (int i = 0; i < 8; i++) {
			// i = 0 shifts by 56 and takes the top byte, i = 7 shifts by 0 and takes the lowest,
			// so each half is big-endian.
			b[i] = (byte) (msb >>> (56 - 8 * i));
			b[8 + i] = (byte) (lsb >>> (56 - 8 * i));
		}
		return b;
	}
}
