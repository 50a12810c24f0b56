/*
 * Holds one typed entry of a passport variable part, made of an application id, a key and a byte,
 * integer or string value, and turns it into bytes with getByteArray. Each constructor fixes the
 * type, stores the value and calls the matching setLength overload, so the serialised size is
 * known before getByteArray allocates its buffer. New entries are marked as application entries
 * unless setVarPartType changes that. EncodeDecode joins these arrays into a passport's variable
 * part and rebuilds entries from them when decoding.
 */
package com.sap.jdsr.passport;

import android.util.Log;

import com.sap.jdsr.util.ConvertHelper;

import java.io.UnsupportedEncodingException;

/**
 * This class represents one Item of Application specific Variable Part
 */
public class DSRPassportApplVarPart {
	private static final String TAG = "SAP-DSRPassportApplVarPart";

	public static final int BYTE_TYPE = 1;
	public static final int INTEGER_TYPE = 2;
	public static final int GUID_TYPE = 3;
	public static final int STRING_TYPE = 4;
	public static final int VARIABLE_PART_TYPE_SYSTEM = 1;
	public static final int VARIABLE_PART_TYPE_APPLICATION = 2;

	private int applId = 0;        // unsigned int, 2 byte
	private int applKey = 0;        // unsigned int, 2 byte
	private int type = 0;        // unsigned int, 1 byte
	/**
	 * Counts the whole serialised entry, header included: 7 header bytes plus the value bytes.
	 */
	private int length = 0;        // unsigned int, 2 byte

	private byte byteValue[] = null;
	private int intValue = 0;
	private String strValue = "";

	/**
	 * Selects the group the entry belongs to, VARIABLE_PART_TYPE_SYSTEM or
	 * VARIABLE_PART_TYPE_APPLICATION.
	 */
	private int varPartType = 0;

	public DSRPassportApplVarPart(int applId, int key, int intvalue) {
		super();
		this.applId = applId;
		this.applKey = key;
		this.type = INTEGER_TYPE;
		this.intValue = intvalue;
		// The int argument only picks the overload; an integer entry always has length 7 + 4 = 11.
		this.setLength(this.intValue);
		this.varPartType = VARIABLE_PART_TYPE_APPLICATION;
	}

	public DSRPassportApplVarPart(int applId, int key, String strvalue) {
		super();
		this.applId = applId;
		this.applKey = key;
		this.type = STRING_TYPE;
		this.strValue = strvalue;
		this.setLength(this.strValue);
		this.varPartType = VARIABLE_PART_TYPE_APPLICATION;
	}

	public DSRPassportApplVarPart(int applId, int key, byte[] bytesvalue) {
		super();
		this.applId = applId;
		this.applKey = key;
		this.type = BYTE_TYPE;
		this.byteValue = bytesvalue;
		this.setLength(this.byteValue);
		this.varPartType = VARIABLE_PART_TYPE_APPLICATION;
	}

	public byte[] getByteArray() {
		int position = 0;
		// The buffer is sized from length, and the value setters do not update it, so after
		// setByteValue or setStrValue the matching setLength must be called for the copy below to
		// fit.
		byte[] bytes = new byte[this.length];

		ConvertHelper.int2TwoByte(this.applId, bytes, position);
		position += 2;
		ConvertHelper.int2TwoByte(this.applKey, bytes, position);
		position += 2;
		ConvertHelper.int2OneByte(this.type, bytes, position);
		position += 1;
		ConvertHelper.int2TwoByte(this.length, bytes, position);
		position += 2;

		// GUID entries are written exactly like byte entries, straight from byteValue.
		if (this.type == BYTE_TYPE || this.type == GUID_TYPE) {
			System.arraycopy(this.byteValue, 0, bytes, position, this.byteValue.length);
		} else if (this.type == STRING_TYPE) {
			byte[] byteStr = null;
			try {
				// UTF-8 is also the encoding setLength(String) counts, so the byte count matches
				// the space reserved; for example "é" takes 2 bytes.
				byteStr = this.strValue.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (byteStr != null) {
				System.arraycopy(byteStr, 0, bytes, position, byteStr.length);
			}
		} else if (this.type == INTEGER_TYPE) {
			ConvertHelper.int2FourByte(this.intValue, bytes, position);
		}
		return bytes;
	}

	public int getApplId() {
		return this.applId;
	}

	public int getKey() {
		return this.applKey;
	}

	public int getType() {
		return this.type;
	}

	public int getLength() {
		return this.length;
	}

	public byte[] getBytes() {
		byte[] tmpBytes = null;
		// Returns a copy, so callers cannot change the stored value through it; the result is null
		// when no byte value was set.
		if (this.byteValue != null) {
			tmpBytes = new byte[this.byteValue.length];
			System.arraycopy(this.byteValue, 0, tmpBytes, 0, this.byteValue.length);
		}
		return tmpBytes;
	}

	public int getIntValue() {
		return this.intValue;
	}

	public String getStrValue() {
		return this.strValue;
	}

	public void setApplId(int applId) {
		this.applId = applId;
	}

	public void setKey(int key) {
		this.applKey = key;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLength(byte[] bytes) {
		// 6 covers applId, key and length at 2 bytes each, and 1 is the type byte; for example a
		// 16-byte value gives 23.
		this.length = 6 + 1 + bytes.length;    // applId + key + type + length + bytesValue
	}

	public void setLength(int value) {
		this.length = 6 + 1 + 4;            // applId + key + type + length + intValue(4 byte)
	}

	public void setLength(String strValue) {
		try {
			// Counts encoded bytes, not characters.
			int byteLen = strValue.getBytes("UTF-8").length;
			this.length = 6 + 1 + byteLen;            // applId + key + type + length + strValue(len byte)
		} catch (Exception ex) {
			// On failure length keeps whatever value it had before.
			Log.e(TAG, "Error setting length from string input", ex);
		}
	}

	public void setByteValue(byte[] bytevalue) {
		this.byteValue = bytevalue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public int getVarPartType() {
		return this.varPartType;
	}

	public void setVarPartType(int varPartType) {
		this.varPartType = varPartType;
	}

}
