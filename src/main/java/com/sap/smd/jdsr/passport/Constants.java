/*
 * Fixed byte widths and size limits for passport fields, plus a four-byte eye catcher and the
 * current passport version number.
 */
package com.sap.smd.jdsr.passport;

public class Constants {
    public final static byte[] eyeCatcher = { '*', 'T', 'H', '*'};
    public final static int eyeCatcher1Len = 4;
    public final static int eyeCatcher2Len = 4;
    public final static int versionLen = 1;
    public final static int traceFlagLen = 2;
    /**
     * DSRPassport truncates each stored field to the matching width here, so systemIdLen caps a
     * system id at 32 bytes and actionLen caps an action at 40.
     */
    public final static int systemIdLen = 32;
    public final static int serviceLen = 2;
    public final static int userIdLen = 32;
    public final static int actionLen = 40;
    public final static int actionTypeLen = 2;
    public final static int lenLen = 2;
    public final static int varPartCountLen = 2;
    public final static int varPartOffsetLen = 2;
    public final static int prevSystemIdLen = 32;
    public final static int transIdLen = 32;
    public final static int clientNumberLen = 3;
    public final static int connectionCounterLen = 4;
    public final static int systemTypeLen = 2;
    public final static int rootContextLen = 16;
    public final static int connectionIdLen = 16;
    public final static int netExtPassportLen = 185; 
    public final static int netExtPassportVer3MinLen = 230;
    public final static int currentPassportVersion = 3;
    public final static String stringEncoding = new String("UTF-8");
}
