/*
 * Holds one typed application variable item of a passport, made of an application id, a key, a
 * type code and an integer, string or byte value, and turns it into a self-describing byte block.
 * Each constructor fixes the type and computes the total encoded length up front. getByteArray
 * sizes its output from that stored length. The value setters leave the length unchanged, so after
 * changing a value the matching setLength overload must be called before encoding, or the buffer
 * will not fit the value.
 */
package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class DSRPassportApplVarPart implements Serializable {

	/**
	 * generated UID
	 */
	private static final long serialVersionUID = -5957611665212029402L;

	/**
	 * Type codes are written as the single type byte of the header. No constructor sets GUID_TYPE;
	 * it is reached only through setType, and its value is then taken from byteValue like
	 * BYTE_TYPE.
	 */
	private static final int GUID_TYPE = 3;

	private static final int INTEGER_TYPE = 2;

	private static final int STRING_TYPE = 4;

	private static final int BYTE_TYPE = 1;

	private int applId = 0;

	private int applKey = 0;

	private int type = 0;

	private int length = 0;

	private byte[] byteValue = null;

	private int intValue = 0;

	private String strValue = "";

	public DSRPassportApplVarPart(int applId, int applKey, int iValue) {
		super();
		this.applId = applId;
		this.applKey = applKey;
		this.type = INTEGER_TYPE;
		this.intValue = iValue;
		this.setLength(intValue);
	}

	public DSRPassportApplVarPart(int applId, int applKey, String sValue) {
		super();
		this.applId = applId;
		this.applKey = applKey;
		this.type = STRING_TYPE;
		this.strValue = sValue;
		this.setLength(strValue);
	}

	public DSRPassportApplVarPart(int applId, int applKey, byte[] bValue) {
		super();
		this.applId = applId;
		this.applKey = applKey;
		this.type = BYTE_TYPE;
		this.byteValue = bValue;
		this.setLength(byteValue);
	}

	public byte[] getByteArray() {
		int offset = 0;
		// Layout: 2 bytes applId, 2 bytes applKey, 1 byte type, 2 bytes length, then the value.
		// That makes a 7-byte header, and the stored length counts the whole block including the
		// header.
		byte byteArray[] = new byte[length];

		// store applId
		ConvertHelper.int2TwoByte(applId, byteArray, offset);
		offset += 2;

		// store applKey
		ConvertHelper.int2TwoByte(applKey, byteArray, offset);
		offset += 2;

		// store type
		ConvertHelper.int2OneByte(type, byteArray, offset);
		offset += 1;

		// store length
		ConvertHelper.int2TwoByte(length, byteArray, offset);
		offset += 2;

		// store value
		if (type == BYTE_TYPE || type == GUID_TYPE) {

			System.arraycopy(byteValue, 0, byteArray, offset, byteValue.length);
		} else if (type == STRING_TYPE) {
			byte byteArr[] = strValue.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(byteArr, 0, byteArray, offset, byteArr.length);

		} else if (type == INTEGER_TYPE) {
			ConvertHelper.int2FourByte(intValue, byteArray, offset);
		}

		return byteArray;
	}

	public int getApplId() {
		return applId;
	}

	public int getKey() {
		return applKey;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the length of the encoded item: value length + 7 header bytes
	 */
	public int getLength() {
		return length;
	}

	public byte[] getBytes() {
		return byteValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setApplId(int applId) {
		this.applId = applId;
	}

	public void setKey(int applKey) {
		this.applKey = applKey;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLength(byte[] bValue) {
		this.length = bValue.length + 7;
	}

	/**
	 * The argument is ignored: an integer always encodes as 7 header bytes plus 4 value bytes,
	 * giving 11.
	 */
	public void setLength(int iValue) {
		this.length = 11;
	}

	public void setLength(String strValue) {
		try {
			// Counts UTF-8 bytes, matching what getByteArray writes; for example "héllo" has 6
			// UTF-8 bytes, so length becomes 13.
			this.length = strValue.getBytes("UTF-8").length + 7;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setByteValue(byte[] bValue) {
		this.byteValue = bValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
}
