/*
 * Gathers the fixed values that define a binary statistics record and the files around it: length
 * limits for text fields, one-byte field ids and field type ids that tag each field, the byte
 * widths of record and field parts, four-byte ids for each kind of sub record, system property
 * names, file names and extensions, and a GMT time zone. It has no methods; other code reads these
 * values by name. The widths agree with the big-endian converters in DSRConvert; for example,
 * lenOfInt32 is the four bytes that int2FourByte writes and fourByte2Int reads.
 */
package com.sap.jdsr.statistics;

import java.util.TimeZone;

/**
 * This class contains the Definitions of all constants used within DSR lib
 * 
 */
public class DSRConstants {

	/**
	 * This String and every primitive constant below are compile-time constants. Java copies them
	 * into the classes that use them, so a changed value takes effect elsewhere only after those
	 * classes are recompiled.
	 */
	public static final String dsrVersion                                      = "2.1";
	/**
	 * Each length limit is far below 65535, the largest value that a two-byte length field
	 * (lenOfStringLenField) holds when twoByte2Int reads it unsigned. Even at three bytes per
	 * character, the largest limit of 512 becomes 1536, which still fits.
	 */
	public static final int transIdLen                                         =  32;
	public static final int userIdLen                                          =  32;
	public static final int componentNameLen                                   =  32;
	public static final int componentTypeLen                                   =  10;
	public static final int destinationLen                                     = 128;
	public static final int componentVersionLen                                =  32;
	public static final int componentStaticDataTracePathMaxLen                 = 512;
	public static final int componentStaticDataTraceFileMaxLen                 = 512;
	public static final int componentStaticDataTracePatternsMaxLen              = 512;

	public static final int componentStaticDataLinkedSystemMaxLen              =  32;
	public static final int moduleNameLen                                      =  32;
	public static final int actionLen                                          = 128;
	public static final int functionNameLen                                    = 128;
	public static final int addInfoLen                                         = 256;
	/**
	 * Unlike its neighbours, 10 is a count of entries rather than a length.
	 */
	public static final int componentStaticDataMaxCount                        =  10;

	/**
	 * The second index also has its own start and end tokens, declared further down as
	 * secondIndexStartToken and secondIndexEndToken.
	 */
	public static final String dsrSecondIndexFileExtention                            = ".six";

	// field ids
	public static final byte fieldIdAction                                     = 0;
	/**
	 * Field ids are one-byte tags and must stay distinct. They run 0 to 57 without gaps, then 60
	 * to 75, 80 to 82, 100 and 101, 126 and 127. That leaves 58, 59, 76 to 79, 83 to 99 and 102 to
	 * 125 free. Because Java bytes are signed, 127 is the largest id that fits without a cast; 128
	 * would need (byte) and would become -128.
	 */
	public static final byte fieldIdActionType                                 = 1;
	public static final byte fieldIdAddInfo                                    = 2;
	public static final byte fieldIdCpuTime                                    = 3;
	public static final byte fieldIdGenTime                                    = 4;
	public static final byte fieldIdLoadTime                                   = 5;
	public static final byte fieldIdLuwInfo                                    = 6;
	public static final byte fieldIdMaxMem                                     = 7;
	public static final byte fieldIdNetTime                                    = 8;
	public static final byte fieldIdQueueTime                                  = 9;
	public static final byte fieldIdRespTime                                   = 10;
	public static final byte fieldIdService                                    = 11;
	public static final byte fieldIdStartTime                                  = 12;
	public static final byte fieldIdTransId                                    = 13;
	public static final byte fieldIdUserId                                     = 14;
	public static final byte fieldIdWaitTime                                   = 15;
	public static final byte fieldIdCallTime                                   = 16;
	public static final byte fieldIdComponentName                              = 17;
	public static final byte fieldIdComponentType                              = 18;
	public static final byte fieldIdDestination                                = 19;
	public static final byte fieldIdNumberOfCalls                              = 20;
	public static final byte fieldIdReceivedBytes                              = 21;
	public static final byte fieldIdReceiveTime                                = 22;
	public static final byte fieldIdSentBytes                                  = 23;
	public static final byte fieldIdFunctionName                               = 24;
	public static final byte fieldIdModuleName                                 = 25;
	public static final byte fieldIdTraceFlag                                  = 26;
	public static final byte fieldIdPrecComponentName                          = 27;
	public static final byte fieldIdStartTimeMilliSec                          = 28;
	public static final byte fieldIdProcessId                                  = 29;
	public static final byte fieldIdThreadId                                   = 30;
	public static final byte fieldIdDbTime                                     = 31;
	public static final byte fieldIdModuleType                                 = 32;
	public static final byte fieldIdClient                                     = 33;
	public static final byte fieldIdConnectionCounter                          = 34;
	public static final byte fieldIdConnectionId                               = 35;
	public static final byte fieldIdPassportBytes                              = 36;
	public static final byte fieldIdExternalType                               = 37;
	public static final byte fieldIdSystemType                                 = 38;
	public static final byte fieldIdRootContextId                              = 39;
	public static final byte fieldIdXIMessageId                                = 40;
	public static final byte fieldIdXIMessageDirection                         = 41;
	public static final byte fieldIdXIFromPartyName                            = 42;
	public static final byte fieldIdXIFromServiceName                          = 43;
	public static final byte fieldIdXIToPartyName                              = 44;
	public static final byte fieldIdXIToServiceName                            = 45;
	public static final byte fieldIdXIToActionName                             = 46;
	public static final byte fieldIdXIToActionType                             = 47;
	public static final byte fieldIdXIDeliverySemantics                        = 48;
	public static final byte fieldIdXIRetryCounter                             = 49;
	public static final byte fieldIdXIMessageSize                              = 50;
	public static final byte fieldIdXISentReceiveTimestamp                     = 51;
	public static final byte fieldIdXITransDeliveryTimestamp                   = 52;
	public static final byte fieldIdXIMeasuringPoint                           = 53;
	public static final byte fieldIdXIMeasuringSequence                        = 54;
	public static final byte fieldIdXIMeasuringLevel                           = 55;
	public static final byte fieldIdXIMeasuringTimePeriod                      = 56;
	public static final byte fieldIdXIMeasuringPointList                       = 57;
	public static final byte fieldIdHttpHost                                   = 60;
	public static final byte fieldIdHttpScheme                                 = 61;
	public static final byte fieldIdHttpUrl                                    = 62;
	public static final byte fieldIdHttpPort                                   = 63;
	public static final byte fieldIdHttpReqHeaderName                          = 64;
	public static final byte fieldIdHttpReqHeaderValue                         = 65;
	public static final byte fieldIdHttpRespHeaderName                         = 66;
	public static final byte fieldIdHttpRespHeadervalue                        = 67;
	public static final byte fieldIdHttpHttpRequestId                          = 68;
	public static final byte fieldIdHttpClientIp                               = 69;
	public static final byte fieldIdHttpRequestLine                            = 70;
	public static final byte fieldIdHttpResponseCode                           = 71;
	public static final byte fieldIdHttpResponsePhase                          = 72;
	public static final byte fieldIdHttpRequestLength                          = 73;
	public static final byte fieldIdHttpResponseLength                         = 74;
	public static final byte fieldIdHttpStaticFlag                             = 75;
	/**
	 * Ids 100 and 101 are declared before 80 to 82, so the source order is not the numeric order.
	 * Check the whole list for a clash before adding an id.
	 */
	public static final byte fieldIdKeyValue                                   = 100;
	public static final byte fieldIdAppSubRecords                              = 101;
	public static final byte fieldIdResponseCode                               = 80;
	public static final byte fieldIdWSname                                     = 81;
	public static final byte fieldIdWSOperationName                            = 82;
	/**
	 * 127 is Byte.MAX_VALUE, and 126 is the next value below it, so no larger positive id is left
	 * in this byte range.
	 */
	public static final byte fieldIdSystemDataItem                             = 127;
	public static final byte fieldIdApplicationDataItem                        = 126;

  // field type ids
	public static final byte fieldTypeByteArray            = 3;
	/**
	 * Field type ids use each value from 0 to 7 exactly once, declared out of numeric order. Each
	 * takes the single byte given by lenOfFieldTypeField.
	 */
	public static final byte fieldTypeByte                 = 5;
	public static final byte fieldTypeInt32                = 0;
	public static final byte fieldTypeInt64                = 1;
	public static final byte fieldTypeList                 = 6;
	public static final byte fieldTypeString               = 2;
	/**
	 * fieldTypeString (2) and fieldTypeStringUTF8 (4) are separate ids, so the type byte alone
	 * tells the two string kinds apart.
	 */
	public static final byte fieldTypeStringUTF8           = 4;
	public static final byte fieldTypeStruct               = 7;

	// lengths of the record and field parts
	public static final int lenOfRecordIdField                            = 4;
	/**
	 * The record id field is four bytes, the width int2FourByte writes and fourByte2Int reads. The
	 * record length field is two bytes, which twoByte2Int reads as an unsigned value from 0 to
	 * 65535.
	 */
	public static final int lenOfRecordLenField                           = 2;
	/**
	 * A one-byte id or type read with oneByte2Int comes back as 0 to 255, so values above 127 stay
	 * positive. All field ids here are at most 127, so their signed and unsigned readings agree.
	 */
	public static final int lenOfFieldIdField                             = 1;
	public static final int lenOfFieldTypeField                           = 1;
	public static final int lenOfLengthField                              = 2;
	/**
	 * lenOfInt32 and lenOfInt64 equal the byte counts of int2FourByte and long2EightByte, which
	 * store values high byte first.
	 */
	public static final int lenOfInt32                                    = 4;
	public static final int lenOfInt64                                    = 8;
	public static final int lenOfStringLenField                           = 2;

	// type of the different sub records:
	public static final int recordIdMain                                       = 123454321;
	/**
	 * Record ids are written into the four bytes of lenOfRecordIdField. All eleven are distinct
	 * and below Integer.MAX_VALUE (2147483647), so each stays positive and survives int2FourByte
	 * followed by fourByte2Int unchanged. recordIdWSClient and recordIdWSServer differ by only 1,
	 * so a new id must be compared against every value here.
	 */
	public static final int recordIdCall1                                      = 345676543;
	public static final int recordIdCall2                                      = 456787654;
	public static final int recordIdXi                                         = 789010987;
	public static final int recordIdHttp                                       = 678909876;
	public static final int recordIdKeyValue                                   = 123456789;
	public static final int recordIdWSClient                                   = 678909001;
	public static final int recordIdWSServer                                   = 678909000;
	public static final int recordIdPassport                                   = 567898765;
	public static final int recordIdCert                                       = 234565432;
	public static final int recordIdExternalIds                                = 901232109;

	/**
	 * keyLen (4) equals the length of each of the three key arrays at the end of the class, and
	 * also equals lenOfInt32.
	 */
	public static final byte keyLen                                            = 4;
	public static final String dsrVisibleOnSetStaticPropertyString = ".visibleonsetstatic";
	public static final String dsrMaxStatFileCountSystemProperty = "dsr.statfilelimit";
	public static final String dsrPathSystemProperty = "dsr.root";
	public static final String dsrStatFileExtention = ".txt";
	public static final String dsrTraceFileExtention = ".trc";

	public static final String dsrJavaFileIndicator = "_java";
	public static final int maxStatFileCountFallback = 48;
	/**
	 * Both dsrMaxStatFileCountSystemProperty and dsrPathSystemProperty begin with this "dsr."
	 * prefix; for example, "dsr." + "root" gives "dsr.root".
	 */
	public static final String dsrPropertyHeader = "dsr.";
	// File - Parts for the portfile:
	public static final String dsrPortFileName = "dsrports.txt";
	/**
	 * Evaluated at compile time to 8192 bytes.
	 */
	public static final int portFileSize = 8 * 1024;

	// Field lengths of application
	public static final  int lenOfEndTimeField                    = 8;
	/**
	 * The end time takes 8 bytes, the same as lenOfInt64. Its millisecond part takes 2 bytes,
	 * ample for 0 to 999, since two unsigned bytes hold up to 65535.
	 */
	public static final  int lenOfEndTimeMilliSecField            = 2;
	/**
	 * TimeZone.getTimeZone("GMT") gives a zone with zero offset and no daylight saving, so times
	 * formatted with it do not shift with the host's local zone. Unlike the compile-time
	 * constants, this object is created when the class initializes.
	 */
	public static final TimeZone timezone = TimeZone.getTimeZone("GMT");

	/**
	 * The two tokens form an opening and closing tag pair. The end token is the start token with
	 * "/" inserted after "<", so they are 13 and 14 characters long.
	 */
	public static final String secondIndexStartToken                           = "<secondindex>";
	public static final String secondIndexEndToken                             = "</secondindex>" ;

  // definition of the keys of the key value pairs for the fieldIdKeyValue record
  public static final byte[] keyValueRecord_sessionSizeKey = new byte[]{(byte)0x53, (byte)0x53, (byte)0x49, (byte)0x5a}; // SSIZ
  /**
   * Each key array holds keyLen (4) bytes. Arrays compare by reference with ==, so match keys by
   * content with java.util.Arrays.equals. These arrays are created at class initialization and are
   * not inlined like the constants above.
   */
  public static final byte[] keyValueRecord_dbIOKey        = new byte[]{(byte)0x44, (byte)0x42, (byte)0x49, (byte)0x4f}; // DBIO
  public static final byte[] keyValueRecord_dbCallsKey     = new byte[]{(byte)0x44, (byte)0x42, (byte)0x43, (byte)0x4e}; // DBCN

}
