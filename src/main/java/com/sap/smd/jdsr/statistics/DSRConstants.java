/*
 * Gathers shared constants of the statistics code: file names and extensions, system property
 * names, byte codes for field types and field ids, integer ids of record kinds, fixed byte widths
 * of encoded fields and maximum text lengths. Every member is static, and every member except
 * timezone is final. The values only matter where other code writes and reads them, so changing
 * any value changes the format those readers expect.
 */
package com.sap.smd.jdsr.statistics;

import java.util.TimeZone;

public class DSRConstants {

	/**
	 * _java is a bare suffix string, while each of the three extension constants below includes
	 * its leading dot.
	 */
	public static final String dsrJavaFileIndicator = "_java";

	public static final String dsrPortFileName = "dsrports.txt";
	public static final int portFileSize = 8192;

	public static final String dsrTraceFileExtention = ".trc";
	public static final String dsrStatFileExtention = ".txt";
	public static final String dsrSecondIndexFileExtention = ".six";
	public static final String dsrVersion = "2.1";

	/**
	 * dsrPathSystemProperty and dsrMaxStatFileCountSystemProperty both begin with
	 * dsrPropertyHeader, so a search for the "dsr." prefix finds both.
	 */
	public static final String dsrPathSystemProperty = "dsr.root";

	public static final String dsrPropertyHeader = "dsr.";
	/**
	 * Begins with a dot, so appending it to a property name forms a suffixed key name.
	 */
	public static final String dsrVisibleOnSetStaticPropertyString = ".visibleonsetstatic";
	public static final int maxStatFileCountFallback = 48;
	public static final String dsrMaxStatFileCountSystemProperty = "dsr.statfilelimit";

	/**
	 * The two tokens form a start/end pair; the end token is the start token with a slash after
	 * the opening bracket.
	 */
	public static final String secondIndexStartToken = "<secondindex>";
	public static final String secondIndexEndToken = "</secondindex>";

	/**
	 * Widths in bytes: 1 for a field id, 1 for a field type and 2 for a length field, which can
	 * express at most 65535 when read as unsigned.
	 */
	public static final int lenOfFieldIdField = 1;
	public final static int lenOfFieldTypeField = 1;
	public static final int lenOfLengthField = 2;

	/**
	 * Type codes run from 0 to 7 without gaps, each a distinct byte; codes 2 and 4 both denote
	 * strings, and 4 is the UTF-8 one.
	 */
	public static final byte fieldTypeInt32 = (byte) 0; // 32 bit signed integer
	public static final byte fieldTypeInt64 = (byte) 1; // 64 bit signed integer
	public static final byte fieldTypeString = (byte) 2; // string
	public static final byte fieldTypeByteArray = (byte) 3; // array of bytes
	public static final byte fieldTypeStringUTF8 = (byte) 4; // string encoded with UTF-8
	public static final byte fieldTypeByte = (byte) 5; // 8 bit signed integer
	public final static byte fieldTypeList = (byte) 6; // list
	public final static byte fieldTypeStruct = (byte) 7; // structure

	/**
	 * Record ids are distinct positive int values, all below Integer.MAX_VALUE, so each fits the
	 * 4-byte lenOfRecordIdField.
	 */
	public static final int recordIdMain = 123454321; // main record
	public static final int recordIdCall1 = 345676543; // record for call oriented and entry/exit
														// statistics
	public static final int recordIdCall2 = 456787654; // record for call oriented and entry/exit
														// statistics
	public static final int recordIdExternalIds = 901232109; // record for external ids
	public static final int recordIdPassport = 567898765; // record for passport
	public static final int recordIdCert = 234565432; // record for passport certificate
	public static final int recordIdHttp = 678909876; // record for http data
	public static final int recordIdXi = 789010987; // record for XI data
	public static final int recordIdKeyValue = 123456789; // record for key-value pair
	/**
	 * Each key is exactly four ASCII bytes, matching keyLen of 4.
	 */
	public final static byte[] keyValueRecord_sessionSizeKey = { (byte) 'S', (byte) 'S', (byte) 'I',
			(byte) 'Z' };
	public final static byte[] keyValueRecord_dbIOKey = { (byte) 'D', (byte) 'B', (byte) 'I',
			(byte) 'O' };
	public final static byte[] keyValueRecord_dbCallsKey = { (byte) 'D', (byte) 'B', (byte) 'C',
			(byte) 'N' };

	public static final int lenOfRecordLenField = 2;
	public final static int lenOfStringLenField = 2;
	public final static int lenOfRecordIdField = 4;
	/**
	 * lenOfInt32 and lenOfInt64 equal the byte sizes of a Java int and long.
	 */
	public static final int lenOfInt32 = 4;
	public static final int lenOfInt64 = 8;

	public static final byte keyLen = 4;
	public final static int lenOfEndTimeField = 8;
	public final static int lenOfEndTimeMilliSecField = 2;

	/**
	 * Field ids are distinct byte values: 0 to 57 without gaps, then 60 to 75, then 100, 101, 126
	 * and 127. The values 58, 59 and 76 to 99 are not assigned here, and 127 is the largest value
	 * a signed byte holds.
	 */
	public static final byte fieldIdAction = (byte) 0;
	public final static byte fieldIdActionType = (byte) 1;
	public final static byte fieldIdAddInfo = (byte) 2;

	public final static byte fieldIdCpuTime = (byte) 3;
	public static final byte fieldIdGenTime = (byte) 4;
	public static final byte fieldIdLoadTime = (byte) 5;
	public final static byte fieldIdLuwInfo = (byte) 6;
	public static final byte fieldIdMaxMem = (byte) 7;

	public static final byte fieldIdNetTime = (byte) 8;
	public final static byte fieldIdQueueTime = (byte) 9;
	public final static byte fieldIdRespTime = (byte) 10;
	public static final byte fieldIdService = (byte) 11;
	public static final byte fieldIdStartTime = (byte) 12;

	public static final byte fieldIdTransId = (byte) 13;
	public static final byte fieldIdUserId = (byte) 14;
	public final static byte fieldIdWaitTime = (byte) 15;
	public static final byte fieldIdCallTime = (byte) 16;
	public static final byte fieldIdComponentName = (byte) 17;

	public final static byte fieldIdComponentType = (byte) 18;
	public static final byte fieldIdDestination = (byte) 19;
	public final static byte fieldIdNumberOfCalls = (byte) 20;
	public static final byte fieldIdReceivedBytes = (byte) 21;
	public static final byte fieldIdReceiveTime = (byte) 22;

	public final static byte fieldIdSentBytes = (byte) 23;

	public final static byte fieldIdFunctionName = (byte) 24;

	public static final byte fieldIdModuleName = (byte) 25;
	public final static byte fieldIdTraceFlag = (byte) 26;
	public final static byte fieldIdPrecComponentName = (byte) 27;

	public final static byte fieldIdStartTimeMilliSec = (byte) 28;
	public final static byte fieldIdProcessId = (byte) 29;
	public final static byte fieldIdThreadId = (byte) 30;
	public final static byte fieldIdDbTime = (byte) 31;

	public final static byte fieldIdModuleType = (byte) 32;
	public final static byte fieldIdClient = (byte) 33;
	public final static byte fieldIdConnectionCounter = (byte) 34;

	public final static byte fieldIdConnectionId = (byte) 35;
	public final static byte fieldIdPassportBytes = (byte) 36;
	public final static byte fieldIdExternalType = (byte) 37;
	public final static byte fieldIdSystemType = (byte) 38;
	public final static byte fieldIdRootContextId = (byte) 39;
	public final static byte fieldIdXIMessageId = (byte) 40;
	public final static byte fieldIdXIMessageDirection = (byte) 41;

	public final static byte fieldIdXIFromPartyName = (byte) 42;
	public final static byte fieldIdXIFromServiceName = (byte) 43;
	public final static byte fieldIdXIToPartyName = (byte) 44;
	public final static byte fieldIdXIToServiceName = (byte) 45;
	public final static byte fieldIdXIToActionName = (byte) 46;
	public final static byte fieldIdXIToActionType = (byte) 47;
	public final static byte fieldIdXIDeliverySemantics = (byte) 48;
	public final static byte fieldIdXIRetryCounter = (byte) 49;
	public final static byte fieldIdXIMessageSize = (byte) 50;
	public final static byte fieldIdXISentReceiveTimestamp = (byte) 51;
	public final static byte fieldIdXITransDeliveryTimestamp = (byte) 52;
	public final static byte fieldIdXIMeasuringPoint = (byte) 53;
	public final static byte fieldIdXIMeasuringSequence = (byte) 54;
	public final static byte fieldIdXIMeasuringLevel = (byte) 55;
	public final static byte fieldIdXIMeasuringTimePeriod = (byte) 56;
	public final static byte fieldIdXIMeasuringPointList = (byte) 57;

	// http
	public final static byte fieldIdHttpHost = (byte) 60;
	public final static byte fieldIdHttpScheme = (byte) 61;
	public final static byte fieldIdHttpUrl = (byte) 62;
	public final static byte fieldIdHttpPort = (byte) 63;
	public final static byte fieldIdHttpReqHeaderName = (byte) 64;
	public final static byte fieldIdHttpReqHeaderValue = (byte) 65;
	public final static byte fieldIdHttpRespHeaderName = (byte) 66;
	public final static byte fieldIdHttpRespHeadervalue = (byte) 67;
	public final static byte fieldIdHttpHttpRequestId = (byte) 68;
	public final static byte fieldIdHttpClientIp = (byte) 69;
	public final static byte fieldIdHttpRequestLine = (byte) 70;
	public final static byte fieldIdHttpResponseCode = (byte) 71;

	public final static byte fieldIdHttpResponsePhase = (byte) 72;
	public final static byte fieldIdHttpRequestLength = (byte) 73;
	public final static byte fieldIdHttpResponseLength = (byte) 74;
	public final static byte fieldIdHttpStaticFlag = (byte) 75;

	public final static byte fieldIdSystemDataItem = (byte) 127;
	public final static byte fieldIdApplicationDataItem = (byte) 126;

	public final static byte fieldIdAppSubRecords = (byte) 101;
	public final static byte fieldIdKeyValue = (byte) 100;

	/**
	 * These are limits for text fields and are separate from the fixed slot widths of the network
	 * passport, where action has 40 bytes rather than 128.
	 */
	public static final int moduleNameLen = 32;
	public static final int functionNameLen = 128;

	public static final int actionLen = 128;
	public static final int addInfoLen = 256;

	public static final int destinationLen = 128;

	/**
	 * Both equal the 32-byte trans id and user id slots of the network passport.
	 */
	public static final int transIdLen = 32;
	public static final int userIdLen = 32;

	public static final int componentNameLen = 32;
	public static final int componentTypeLen = 10;
	public static final int componentVersionLen = 32;
	/**
	 * componentStaticDataMaxCount is a count of entries, 10, while the other componentStaticData
	 * values are length limits.
	 */
	public static final int componentStaticDataMaxCount = 10;
	public static final int componentStaticDataLinkedSystemMaxLen = 32;
	public static final int componentStaticDataTracePathMaxLen = 512;
	public static final int componentStaticDataTraceFileMaxLen = 512;
	public static final int componentStaticDataTracePatternsMaxLen = 512;

	/**
	 * Resolved once, when the class is loaded, to GMT. The field is not final, so assigning it
	 * changes the zone for every reader in the JVM.
	 */
	public static TimeZone timezone = TimeZone.getTimeZone("GMT");

} // end class DSRConstants
