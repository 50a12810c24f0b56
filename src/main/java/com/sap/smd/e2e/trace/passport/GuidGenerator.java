/*
 * Static entry point for identifiers: business transaction and root context ids get 16 bytes and
 * DSR guids get 32 bytes from a ClassicGuidGenerator, while getGuid wraps existing bytes or hex
 * text.
 */
package com.sap.smd.e2e.trace.passport;

public class GuidGenerator {

	private static IGuidGenerator generator = new ClassicGuidGenerator();

	public static IGuid generateBusinessTransactionId() {
		return new GuidImpl(generator.generate16byteGuidBytes());
	}

	public static IGuid generateRootContextId() {
		return new GuidImpl(generator.generate16byteGuidBytes());
	}
	
	public static IGuid generateDsrGuid() {
		return new GuidImpl(generator.generate32byteGuidBytes());
	}

	public static IGuid getGuid(byte[] guidBytes) {
		return new GuidImpl(guidBytes);
	}

	public static IGuid getGuid(String encodedGuid) {
		return new GuidImpl(encodedGuid);
	}
}
