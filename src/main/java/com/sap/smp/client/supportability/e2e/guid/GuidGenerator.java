package com.sap.smp.client.supportability.e2e.guid;

/**
 * Generator class for GUIDS
 * 
 */
public class GuidGenerator {

	/**
	 * Creates a new IGuid from a hex string representation of a guid
	 * 
	 * @param id
	 *            hex string representation of a guid
	 */
	public IGuid generate128bitGuidFromString(String id) {
		// Parsing is delegated to UUID.fromString, so the string must be in the dashed form; other
		// input throws IllegalArgumentException.
		return new GuidImpl(id);
	}

	/**
	 * Creates a new IGuid from a byte array representation of a guid
	 * 
	 * @param id
	 *            byte array representation of a guid
	 */
	public IGuid generate128bitGuidFromBytes(byte[] id) {
		// Only the first 16 bytes are read; a shorter array throws BufferUnderflowException.
		return new GuidImpl(id);
	}

	/**
	 * Creates a new random guid
	 * 
	 */
	public IGuid generate128bitRandomGuid() {
		return new GuidImpl();
	}
}
