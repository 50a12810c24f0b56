/*
 * Converts a DSRPassport to and from its network byte form: 226 bytes of fixed fields, an optional
 * variable part, then a closing eye-catcher. encodeBytePassport writes the fixed fields at set
 * offsets and appends the block built by getBytesVarItems from each entry's getByteArray.
 * decodeBytePassport checks the eye-catchers, the version and the declared length, then reads the
 * same offsets back. It passes the variable-part bytes to readVarItems, which adds each entry to
 * the new passport through its add methods. arrayCmp is the byte comparison used for the
 * eye-catcher checks.
 */
package com.sap.jdsr.passport;

import com.sap.jdsr.util.ConvertHelper;

import java.io.UnsupportedEncodingException;

/**
 * This class provides functionality to encode and decode the DSRPassport to/from
 * byte array, which can be send over the network
 */
public class EncodeDecode {

	public static byte[] encodeBytePassport(DSRPassport pass) {
		return encodeBytePassport(pass, null, 0);
	}

	/**
	 * @param pass
	 *            The Passport from which the byte array has to be created
	 * @param connect
	 *            The connection ID for completing the Passport
	 * @param connectCount
	 *            The connection counter for completing the Passport
	 * @return byte array with the complete passport
	 *
	 */

	public static byte[] encodeBytePassport(DSRPassport pass, byte[] connect, int connectCount) {
		byte[] bytes;
		// 230 is the 226 bytes of fixed fields plus the 4-byte closing eye-catcher; for example 40
		// bytes of variable part give a 270-byte array.
		int lengthNet = 230;
		int position = 0;
		int varItemsLength = pass.getVarItemsLength();
		lengthNet += varItemsLength;

		bytes = new byte[lengthNet];
		for (int i = 0; i < lengthNet; i++) {
			bytes[i] = 0;
		}
		System.arraycopy(Constants.eyeCatcher, 0, bytes, position, 4);
		position += 4;
		// The version byte sits at offset 4; this encoder always writes version 3.
		bytes[position] = 3; //POSITION is 4
		position++;
		// The total length is stored high byte first in bytes 5 and 6; position is 5 here, so the
		// literal 6 is position + 1.
		bytes[position] = (byte) ((lengthNet & 0xFF00) >> 8);
		bytes[6] = (byte) (lengthNet & 0x00FF);
		position += 2;
		// The trace flag is stored low byte first: position is 7 here, so the high byte goes to 8
		// and the low byte to 7, matching how the decoder reads it.
		bytes[8] = (byte) ((pass.getTraceFlag() & 0xFF00) >> 8);
		bytes[position] = (byte) (pass.getTraceFlag() & 0x00FF);
		position += 2;
		byte[] tmpBytes = pass.getSystemIdBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		// Each id field reserves a fixed width whatever the id's length, and shorter ids are left
		// zero-padded.
		position += 32;
		// Service is stored high byte first in bytes 41 and 42.
		bytes[position] = (byte) ((pass.getService() & 0xFF00) >> 8);
		bytes[42] = (byte) (pass.getService() & 0x00FF);
		position += 2;
		tmpBytes = pass.getUserIdBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		position += 32;
		tmpBytes = pass.getActionBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		position += 40;
		// The action type occupies bytes 115 and 116, high byte first.
		bytes[position] = (byte) ((pass.getActionType() & 0xFF00) >> 8);
		bytes[116] = (byte) (pass.getActionType() & 0x00FF);
		position += 2;
		tmpBytes = pass.getPrevSystemIdBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		position += 32;
		tmpBytes = pass.getTransIdBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		position += 32;

		tmpBytes = pass.getClientNumberBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		// The client number field is 3 bytes at offset 181.
		position += 3;

		// The system type occupies bytes 184 and 185.
		bytes[position] = (byte) ((pass.getSystemType() & 0xFF00) >> 8);
		bytes[185] = (byte) (pass.getSystemType() & 0x00FF);
		position += 2;

		tmpBytes = pass.getRootContextIdBytes();
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		position += 16;

		// an explicitly given connection id overrides the one of the passport
		if (connect != null) {
			tmpBytes = connect;
		} else {
			tmpBytes = pass.getConnectionIdBytes();
		}
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, tmpBytes.length);
		}
		// The connection id occupies bytes 202 to 217.
		position += 16;

		int conCount;
		// A connectCount of zero means the passport's own counter is used, so zero cannot be
		// forced through this parameter.
		if (connectCount != 0) {
			conCount = connectCount;
		} else {
			conCount = pass.getConnectionCounter();
		}
		int i = conCount;
		tmpBytes = new byte[4];
		ConvertHelper.int2FourByte(i, tmpBytes, 0);
		if (tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, bytes, position, 4);
		}
		position += 4;

		int numberItems = pass.getVarItemsCount();
		byte[] tmpitems = getBytesVarItems(pass);
		// The entry count goes in bytes 222 and 223, the offset in 224 and 225, and the entries
		// start at 226.
		if (numberItems != 0 && tmpitems != null) {
			bytes[position] = (byte) ((numberItems & 0xFF00) >> 8);
			bytes[223] = (byte) (numberItems & 0x00FF);
			position += 2;

			// set the offset as fixed value
			bytes[position] = 0;
			// The offset is always 226 because the variable part directly follows the fixed
			// fields; the decoder only reads entries when the offset equals its read position.
			bytes[225] = (byte) 226;
			position += 2;
			System.arraycopy(tmpitems, 0, bytes, position, tmpitems.length);
			position = 226 + tmpitems.length;
		} else
			position += 4;

		// The closing eye-catcher always lands at lengthNet - 4, which is where the decoder checks
		// for it.
		System.arraycopy(Constants.eyeCatcher, 0, bytes, position, 4);
		return bytes;
	}

	/**
	 * @param networkPass
	 *            The byte array which contains a DSRPassport
	 * @return The Passport decoded from the byte array
	 *
	 */

	public static DSRPassport decodeBytePassport(byte[] networkPass) {
		DSRPassport pass;
		byte[] dsrEyeC = Constants.eyeCatcher;
		int position = 0;
		// Every rejected input returns null rather than throwing.
		if (networkPass == null) {
			return null;
		} else if (networkPass.length < 7) {
			return null;
		} else if (0 != arrayCmp(networkPass, 0, dsrEyeC, 0, 4)) {
			return null;
		}
		position += 4;

		int version;
		int nLength, nOffsetVarPart, nVarCount = 0;
		int traceFlag, service, actionType, systemType = 0;
		byte[] uuid_systemId = null, uuid_userId = null, uuid_actionId = null, uuid_prevsystemId = null;
		byte[] uuid_transId = null;
		byte[] clientNumber = null;
		byte[] uuid_rootContextId = null, uuid_connectionId = null;
		int connectionCounter = 0;
		int intVersionHigh, intVersionLow;
		byte[] bPassVar0 = null, bPassVar;

		intVersionLow = networkPass[position];
		// Bytes are signed in Java, so -1 becomes 255.
		if (intVersionLow < 0) {
			intVersionLow += 256;
		}
		version = intVersionLow;
		position++;

		nLength = ConvertHelper.twoByte2Int(networkPass, position);
		position += 2;
		// The declared length must equal the array length exactly, so truncated or padded input is
		// rejected.
		if (networkPass.length != nLength) {
			return null;
		}

		// Version 2 must be exactly 185 bytes, which is 149 + 32 for transId + 4 for the
		// eye-catcher; version 3 and above need at least the 230 fixed bytes; any other version is
		// rejected.
		if (version == 2) {
			if (185 != nLength) {
				return null;
			}
		} else if (version >= 3) {
			if (nLength < 230) {
				return null;
			}
		} else {
			return null;
		}

		if (0 != arrayCmp(networkPass, nLength - 4, dsrEyeC, 0, 4)) {
			return null;
		}

		// Reads the trace flag low byte first, mirroring the encoder.
		intVersionHigh = networkPass[8];
		intVersionLow = networkPass[position];

		if (intVersionHigh < 0) {
			intVersionHigh += 256;
		}
		if (intVersionLow < 0) {
			intVersionLow += 256;
		}

		traceFlag = intVersionHigh * 256 + intVersionLow;
		position += 2;

		// trailing zero bytes of the id fields are cut off
		int i;
		int startPositionByte = 9;
		// Scans back from the last byte of the 32-byte field to the last non-zero byte; for
		// example "ABC" padded with zeros gives i = 2 and a 3-byte id, and an all-zero field gives
		// an empty array.
		for (i = 31; i >= 0 && networkPass[i + startPositionByte] == 0; i--) {
		}
		uuid_systemId = new byte[i + 1];
		System.arraycopy(networkPass, position, uuid_systemId, 0, i + 1);
		position += 32;

		service = ConvertHelper.twoByte2Int(networkPass, position);
		position += 2;

		// 43 is 9 plus the 32-byte systemId and the 2-byte service.
		startPositionByte += 34;
		for (i = 31; i >= 0 && networkPass[i + startPositionByte] == 0; i--) {
		}
		uuid_userId = new byte[i + 1];
		System.arraycopy(networkPass, position, uuid_userId, 0, i + 1);
		position += 32;

		// 75 is the start of the 40-byte action field.
		startPositionByte += 32;
		for (i = 39; i >= 0 && networkPass[i + startPositionByte] == 0; i--) {
		}
		uuid_actionId = new byte[i + 1];
		System.arraycopy(networkPass, position, uuid_actionId, 0, i + 1);
		position += 40;

		actionType = ConvertHelper.twoByte2Int(networkPass, position);
		position += 2;

		// 117 is the start of prevSystemId, after the action and the 2-byte action type.
		startPositionByte += 42;
		for (i = 31; i >= 0 && networkPass[i + startPositionByte] == 0; i--) {
		}
		uuid_prevsystemId = new byte[i + 1];
		System.arraycopy(networkPass, position, uuid_prevsystemId, 0, i + 1);
		position += 32;

		// transId is kept at its full 32 bytes, without trimming zeros.
		if (version >= 2) {
			uuid_transId = new byte[32];
			System.arraycopy(networkPass, position, uuid_transId, 0, 32);
			position += 32;
		}

		if (version >= 3) {
			clientNumber = new byte[3];
			System.arraycopy(networkPass, position, clientNumber, 0, 3);
			position += 3;

			systemType = ConvertHelper.twoByte2Int(networkPass, position);
			position += 2;

			uuid_rootContextId = new byte[16];
			System.arraycopy(networkPass, position, uuid_rootContextId, 0, 16);
			position += 16;

			uuid_connectionId = new byte[16];
			System.arraycopy(networkPass, position, uuid_connectionId, 0, 16);
			position += 16;

			connectionCounter = ConvertHelper.fourByte2Int(networkPass, position);
			position += 4;

			nOffsetVarPart = 0;
			nVarCount = ConvertHelper.twoByte2Int(networkPass, position);
			position += 2;
			// Entries are read only when the count is non-zero and the stored offset equals the
			// current position (226); otherwise the passport comes back without variable-part
			// entries.
			if (nVarCount != 0) {
				nOffsetVarPart = ConvertHelper.twoByte2Int(networkPass, position);
				position += 2;
				if (position == nOffsetVarPart) {
					// Takes the bytes between the offset and the closing eye-catcher.
					nLength = networkPass.length - position - 4;
					if (0 < nLength) {
						bPassVar = new byte[nLength];
						System.arraycopy(networkPass, position, bPassVar, 0, nLength);
						bPassVar0 = bPassVar;
					}
				}
			}
		}

		pass = new DSRPassport(version, traceFlag, uuid_systemId, service, uuid_userId, uuid_actionId, actionType, uuid_prevsystemId,
				uuid_transId, clientNumber, systemType, uuid_rootContextId, uuid_connectionId, connectionCounter);
		if (bPassVar0 != null && nVarCount != 0) {
			readVarItems(pass, nVarCount, bPassVar0);
		}
		return pass;
	}

	/**
	 * @param pass
	 *            The Passport from which the byte array for the variable part items has to be created
	 *
	 */
	private static byte[] getBytesVarItems(DSRPassport pass) {
		int position = 0;
		byte[] res = null;
		byte[] itemtmp;
		// The buffer is sized from the passport's variable-part length, which must cover both
		// 12-byte group headers and all entries.
		res = new byte[pass.getVarItemsLength()];
		DSRPassportApplVarPart itemVar;

		// Each group header is 12 bytes: eye-catcher 4, type 1, length 2, last flag 1, id 2 and
		// count 2, so the length field adds 12 to the entries' length.
		if (pass.getSystemVariablePartItems().size() > 0) {
			System.arraycopy(Constants.eyeCatcher, 0, res, position, 4);
			position += 4;
			res[position++] = 1; // VarPartType is always 1
			ConvertHelper.int2TwoByte(pass.getSysVarItemsLength() + 12, res, position);
			position += 2;
			// The system group is marked last only when no application group follows it.
			if (pass.getApplicationVariablePartItems().size() > 0) {
				res[position++] = 0;  //flag if it is the last variable part
			} else {
				res[position++] = 1;
			}
			ConvertHelper.int2TwoByte(1, res, position);  //id of the variable part, 1 means system variable part
			position += 2;
			ConvertHelper.int2TwoByte(pass.getSystemVariablePartItems().size(), res, position);
			position += 2;
			for (int i = 0; i < pass.getSystemVariablePartItems().size(); i++) {
				itemVar = pass.getSystemVariablePartItems().get(i);
				itemtmp = itemVar.getByteArray();
				System.arraycopy(itemtmp, 0, res, position, itemtmp.length);
				position += itemtmp.length;
			}
		}

		// The application group, when present, is always written second and marked last.
		if (pass.getApplicationVariablePartItems().size() > 0) {
			System.arraycopy(Constants.eyeCatcher, 0, res, position, 4);
			position += 4;
			res[position++] = 1; // VarPartType is always 1
			ConvertHelper.int2TwoByte(pass.getAppVarItemsLength() + 12, res, position);
			position += 2;
			res[position++] = 1; //flag if it is the last variable part, 1 mean it is the last one
			ConvertHelper.int2TwoByte(2, res, position);  //id of the variable part, 2 means application variable part
			position += 2;
			ConvertHelper.int2TwoByte(pass.getApplicationVariablePartItems().size(), res, position);
			position += 2;
			for (int i = 0; i < pass.getApplicationVariablePartItems().size(); i++) {
				itemVar = pass.getApplicationVariablePartItems().get(i);
				itemtmp = itemVar.getByteArray();
				System.arraycopy(itemtmp, 0, res, position, itemtmp.length);
				position += itemtmp.length;
			}
		}

		return res;
	}

	/**
	 * @param pass
	 *            The Passport to which the Variable Part items are added after decoding
	 * @param numb
	 *            number of Variable Part items
	 * @param bytes
	 *            byte array containing the Variable Part items
	 */

	private static void readVarItems(DSRPassport pass, int numb, byte[] bytes) {
		int varType;
		int position = 0;
		int applId;
		int applKey;
		int type;
		byte[] bValue;
		int iValue;
		byte[] dsrEyeC = Constants.eyeCatcher;

		// The outer loop reads up to numb groups, each opened by an eye-catcher, and stops at the
		// first group without one.
		for (int i = 0; i < numb; i++) {
			// 12 is the size of a group header.
			if (position + 12 > bytes.length) {
				return;
			}
			if (0 == arrayCmp(bytes, position, dsrEyeC, 0, 4)) {
				position += 4;
				position++; // VarPartType
				// The group length is skipped; the group's end follows from its entry count and
				// each entry's length.
				ConvertHelper.twoByte2Int(bytes, position); // length of the variable part
				position += 2;

				position++; // flag if it is the last variable part
				varType = ConvertHelper.twoByte2Int(bytes, position);
				position += 2;

				int numberItems = ConvertHelper.twoByte2Int(bytes, position);
				position += 2;

				for (int j = 0; j < numberItems; j++) {

					// 7 is the size of an entry header.
					if (position + 7 > bytes.length) {
						return;
					}
					applId = ConvertHelper.twoByte2Int(bytes, position);
					position += 2;
					applKey = ConvertHelper.twoByte2Int(bytes, position);
					position += 2;
					type = ConvertHelper.oneByte2Int(bytes, position);
					position += 1;
					int lengthVar = ConvertHelper.twoByte2Int(bytes, position);
					position += 2;
					// lengthVar includes the 7 header bytes; for example an integer entry has
					// length 11 and a 4-byte value. Parsing stops if the length is too small or
					// the value would run past the buffer.
					if (lengthVar < 7 || lengthVar - 7 > bytes.length - position) {
						return;
					}
					bValue = new byte[lengthVar - 7];
					System.arraycopy(bytes, position, bValue, 0, lengthVar - 7);
					position += lengthVar - 7;

					// Group id 1 sends entries to the system list and any other id to the
					// application list; an unknown type is skipped, but its bytes have already
					// been consumed.
					switch (type) {
						case DSRPassportApplVarPart.BYTE_TYPE:
							if (varType == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM)
								pass.addSystemVarItemBytes(applId, applKey, bValue);
							else
								pass.addVarItemBytes(applId, applKey, bValue);
							break;
						case DSRPassportApplVarPart.INTEGER_TYPE:
							// An integer value shorter than 4 bytes is dropped.
							if (bValue.length < 4) {
								break;
							}
							iValue = ConvertHelper.fourByte2Int(bValue, 0);
							if (varType == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM)
								pass.addSystemVarItemInteger(applId, applKey, iValue);
							else
								pass.addVarItemInteger(applId, applKey, iValue);
							break;
						case DSRPassportApplVarPart.STRING_TYPE:
							try {
								if (varType == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM)
									pass.addSystemVarItemString(applId, applKey, new String(bValue, "UTF-8"));
								else
									pass.addVarItemString(applId, applKey, new String(bValue, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						case DSRPassportApplVarPart.GUID_TYPE:
							if (varType == DSRPassportApplVarPart.VARIABLE_PART_TYPE_SYSTEM)
								pass.addSystemVarItemGUID(applId, applKey, bValue);
							else
								pass.addVarItemGUID(applId, applKey, bValue);
							break;
					}
				}
			} else
				break;
		}
	}

	/**
	 * Returns 0 when the ranges match, otherwise the signed difference of the first mismatching
	 * bytes; callers only test for zero and must keep both ranges in bounds.
	 */
	private static int arrayCmp(byte[] a1, int startPositionA, byte[] a2, int startPositionB, int numberOfBytesToCompare) {
		int intReturn = 0;
		int n = numberOfBytesToCompare;
		for (int i = 0; i < n; i++) {
			if (a1[startPositionA + i] != a2[startPositionB + i]) {
				intReturn = a1[startPositionA + i] - a2[startPositionB + i];
				return intReturn;
			}
		}
		return intReturn;
	}

}
