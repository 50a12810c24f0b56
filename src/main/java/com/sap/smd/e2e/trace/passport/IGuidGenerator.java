/*
 * Produces fresh identifiers of two sizes, each as hex text or bytes.
 */
package com.sap.smd.e2e.trace.passport;

public interface IGuidGenerator {
	
	public String generate32byteGuidHex();

	public String generate16byteGuidHex();

	public byte[] generate32byteGuidBytes();

	public byte[] generate16byteGuidBytes();
}
