package com.sap.smp.client.supportability.e2e.guid;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reference implementation of the IGuid interface. It is based on the Java
 * UUID(Universally Unique ID) implementation.
 * 
 * 
 */
class GuidImpl implements IGuid {

	/**
	 * reference to the implementation. In this case we are using the Java
	 * UUID implementation
	 */
	UUID myID;

	/**
	 * Creates a new IGuid from a hex string representation of a guid
	 * 
	 * @param id
	 *            hex string representation of a guid
	 */
	public GuidImpl(String id) {
		myID = UUID.fromString(id);
	}

	/**
	 * Creates a new IGuid from a byte array representation of a guid
	 * 
	 * @param id
	 *            byte array representation of a guid
	 */
	public GuidImpl(byte[] id) {
		// ByteBuffer defaults to big-endian, so bytes 0-7 become the most significant half and
		// bytes 8-15 the least, matching getBytes.
		ByteBuffer bb = ByteBuffer.wrap(id);
		long firstLong = bb.getLong();
		long secondLong = bb.getLong();
		myID = new UUID(firstLong, secondLong);
	}

	/**
	 * Creates a new random guid
	 * 
	 */
	public GuidImpl() {
		myID = UUID.randomUUID();
	}

	@Override
	public byte[] getBytes() {
		// Writes the 128 bits big-endian into exactly 16 bytes, the inverse of the byte-array
		// constructor.
		ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
		bb.putLong(myID.getMostSignificantBits());
		bb.putLong(myID.getLeastSignificantBits());
		return bb.array();
	}

	@Override
	public String getHex() {
		return myID.toString();
	}

	@Override
	public String toHexBinary() {
		// Same value as getHex without dashes: 36 characters become 32 hex digits.
		return myID.toString().replaceAll("-", "");
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// Only another GuidImpl can be equal; other IGuid implementations with the same bits
		// compare unequal.
		if (obj instanceof GuidImpl) {
			UUID objUUID = ((GuidImpl) obj).getID();
			if ((objUUID.getLeastSignificantBits() == myID
					.getLeastSignificantBits())
					&& (objUUID.getMostSignificantBits() == myID
							.getMostSignificantBits())) {
				result = true;
			}
		}

		return result;
	}
	
	@Override
	public int hashCode() {
	    // With assertions enabled this fails at once; otherwise every instance hashes to the same
	    // bucket, which keeps hashCode consistent with equals.
	    assert false : "hashCode not designed";
	    return 42; // any arbitrary constant will do 
	}

	private UUID getID() {
		return myID;
	}
}
