/*
 * Returns the same fixed digit strings on every call, 32 or 16 characters long, as text or as
 * their default-charset bytes.
 */
package com.sap.smd.e2e.trace.passport;

public class ConstantGuidGenerator implements IGuidGenerator {

	public String generate32byteGuidHex() {
		return "12345678901234567890123456789012";
	}

	public String generate16byteGuidHex() {
		return "1234567890123456";
	}

	public byte[] generate32byteGuidBytes() {
		return "12345678901234567890123456789012".getBytes();
	}

	public byte[] generate16byteGuidBytes() {
		return "1234567890123456".getBytes();
	}

}
