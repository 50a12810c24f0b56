/*
 * Fixed byte widths, the text encoding name and the current version number for the binary passport
 * layout. DSRPassport cuts each stored id to its width here and sizes variable parts with the
 * header length.
 */
package com.sap.jdsr.passport;

public class Constants {
	public static final String stringEncoding = new String("UTF-8");
	
	public static final byte[] eyeCatcher = new byte[] { 0x2A, 0x54, 0x48, 0x2A };
	
	/**
	 * Matches the four bytes of eyeCatcher; getPassportArrayData writes its total record length at
	 * offset + eyeCatcher1Len.
	 */
	public static final int eyeCatcher1Len = 4;
	public static final int versionLen = 1;
	public static final int traceFlagLen = 2;
	public static final int systemIdLen = 32;
	public static final int serviceLen = 2;
	public static final int userIdLen = 32;
	public static final int actionLen = 40;
	public static final int actionTypeLen = 2;
	public static final int prevSystemIdLen = 32;
	public static final int transIdLen = 32;
	
	public static final int eyeCatcher2Len = 4;
	public static final int lenLen = 2;
	public static final int clientNumberLen = 3;
	public static final int systemTypeLen = 2;
	public static final int rootContextLen = 16;
	public static final int connectionIdLen = 16;
	public static final int connectionCounterLen = 4;
	public static final int varPartCountLen = 2;
	public static final int varPartOffsetLen = 2;
	public static final int netExtPassportVer3MinLen = 230;

	/**
	 * Added once for each non-empty variable part list, system or application, in
	 * DSRPassport.getVarItemsLength.
	 */
	public static final int VARIABLE_PART_HEADER_LENGHT =12;
	
	public static final int netExtPassportLen =185;
	
	//---------- Passport Versions -----------
	public static final int currentPassportVersion = 3;
}
