/*
 * Holds an identifier in both byte and hex form, converting once in the constructor via
 * ConvertHelper; getBytes hands out the stored array itself.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

public class GuidImpl implements IGuid {

	private String hexString;
	private byte[] guidBytes;

	public GuidImpl(byte[] guidBytes) {
		this.guidBytes = guidBytes;
		hexString = ConvertHelper.byteArrayToHex(guidBytes);
	}
	
	public GuidImpl(String hexEncodedGuid) {
		this.hexString = hexEncodedGuid;
		this.guidBytes = ConvertHelper.hexToByteArray(hexEncodedGuid);
	}
	
	@Override
	public byte[] getBytes() {
		return guidBytes;
	}

	@Override
	public String getHex() {
		return hexString;
	}

}
