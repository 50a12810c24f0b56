/*
 * Turns a running counter into identifiers. The counter is shared by all four methods and raised
 * before each use, so the first id is built from 2.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

public class CounterGuidGenerator implements IGuidGenerator {

	long counter = 1;
	
	public String generate32byteGuidHex() {
		counter++;
		String s = Long.toHexString(counter);
		return ConvertHelper.formatTraceGuid(s);
	}

	public String generate16byteGuidHex() {
		counter++;
		String s = Long.toHexString(counter);
		return ConvertHelper.formatTraceGuid(s).substring(0, 16);
	}

	public byte[] generate32byteGuidBytes() {
		counter++;
		byte[] b = new byte[32];
		String s = Long.toHexString(counter);
		// Copies the counter's hex digits into the start of a zero-filled array, so counter 2
		// gives the character 2 followed by zero bytes.
		System.arraycopy(s.getBytes(), 0, b, 0, s.getBytes().length);
		return b;
	}

	public byte[] generate16byteGuidBytes() {
		counter++;
		byte[] b = new byte[16];
		String s = Long.toHexString(counter);
		System.arraycopy(s.getBytes(), 0, b, 0, s.getBytes().length);
		return b;
	}

}
