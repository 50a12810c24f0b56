package com.sap.smp.client.supportability.e2e.guid;

/**
 * Interface definition for Guids
 * 
 */
public interface IGuid {
	/**
	 * Getter for the Guid's byte array representation
	 * 
	 * @return the byte array representation of the guid
	 */
	public byte[] getBytes();

	/**
	 * Getter for the Guid's hex string representation
	 * 
	 * @return the hex string representation of the guid
	 */
	public String getHex();

	/**
	 * Getter for the Guid's hex binary string representation
	 * 
	 * @return the hex binary string representation of the guid
	 */
	public String toHexBinary();
}
