/*
 * Reads fields out of a passport given as hex text, and holds the numeric codes, header names and
 * trace flag bits that the passport code shares. Each extract method first checks that the text
 * starts and ends with EYE_CATCHER and swallows any parse or range exception, so bad input yields
 * null or -1 rather than an error.
 */
package com.sap.smd.e2e.trace.passport;

public class DsrUtils {
	
	private static final String EYE_CATCHER = "2A54482A";

	public static String extractConnectionGUID(String encryptedSapPassport) {
		String s = null;
		if (encryptedSapPassport.startsWith(EYE_CATCHER) && encryptedSapPassport.endsWith(EYE_CATCHER)) {
			try {
				// Takes the 40 characters at offsets 404 to 443; shorter input returns null.
				s = encryptedSapPassport.substring(404, 444);
			} catch (Exception e) {
			}
		}
		return s;
	}

	public static int extractTraceFlag(String encryptedSapPassport) {
		int i = -1;
		if (encryptedSapPassport.startsWith(EYE_CATCHER) && encryptedSapPassport.endsWith(EYE_CATCHER)) {
			try {
				// Swaps the two-character pairs at offsets 14 and 16 before parsing as hex: if
				// characters 14 to 17 read 3412, the flag is 0x1234.
				i = Integer.parseInt(encryptedSapPassport.substring(16, 18) +
						encryptedSapPassport.substring(14, 16), 16);
			} catch (Exception e) {
			}
		}
		return i;
	}

	public static int getTraceLevel(String encryptedSapPassport) {
		// Maps the flag into bands: below TrcLvl_MEDIUM gives TrcLvl_LOW, at or above TrcLvl_HIGH
		// gives TrcLvl_HIGH, and anything between stays TrcLvl_MEDIUM. A -1 from extractTraceFlag
		// gives -1. For example, 0x0100 is below 0x0A89, so it gives TrcLvl_LOW.
		int i = TraceFlags.TrcLvl_MEDIUM;
		int trcFlag = DsrUtils.extractTraceFlag(encryptedSapPassport);
		if (trcFlag != -1) {
			if (trcFlag < 0) {
				i = TraceFlags.TrcLvl_NONE;
			} else {
				if (trcFlag < TraceFlags.TrcLvl_MEDIUM) {
					i = TraceFlags.TrcLvl_LOW;
				} else if (trcFlag >= TraceFlags.TrcLvl_HIGH) {
					i = TraceFlags.TrcLvl_HIGH;
				}
			}
		} else {
			i = -1;
		}
		return i;
	}

	public static boolean trcLevelIsAtLeastMedium(String encryptedSapPassport) {
		// Tests only bit 7, DSR_ABAP_TRACE_FLAG, not the numeric level bands.
		return (extractTraceFlag(encryptedSapPassport) & TraceFlags.DSR_ABAP_TRACE_FLAG) > 0;
	}

	public interface Components {
		int COMP_WEBAS = 1;
		int COMP_J2EE = 2;
		int COMP_TREX = 3;
		int COMP_ICM = 4;
		int COMP_GATEWAY = 5;
		int COMP_CPIC = 6;
		int COMP_BROWSERPLUGIN = 7;
		int COMP_E2ETRACELIB = 8;
		int COMP_DOTNETCONN = 9;
	}

	public interface ActionTypes {
		int ACTION_TCODE = 1;
		int ACTION_BATCH_JOB = 2;
		int ACTION_REPORT = 3;
		int ACTION_WEBSERIVCE = 4;
	}

	public interface Constants {
		String PASSPORT_HEADER = "SAP-PASSPORT";
		String XCORRELATIONID_HEADER = "X-CorrelationID";
		String PASSPORT_PARAMETER = "httprequest.header." + PASSPORT_HEADER;
		String PASSPORT_OUT_TTPARAMETER_NAME = "outbound." + PASSPORT_HEADER;
		String XCORRELATIONID_PARAMETER = "httprequest.header." + XCORRELATIONID_HEADER;
		String PROP_PRE_SYSTEM_ID = "com.sap.passport.preSystemId";
	}

	public interface TraceFlags {
		int statisticsOnly = 0;
		int sapTraceLevel_Sql = 1 << 0;
		int sapTraceLevel_Buffer = 1 << 1;
		int sapTraceLevel_Enqueu = 1 << 2;
		int sapTraceLevel_Rfc = 1 << 3;
		int sapTraceLevel_Permission = 1 << 4;
		int sapTraceLevel_Free = 1 << 5;
		int sapTraceLevel_cFunction = 1 << 6;
		int DSR_ABAP_TRACE_FLAG = 1 << 7;
		int sapTraceLevel_AbapCondens0 = 1 << 8;
		int sapTraceLevel_AbapCondens1 = 1 << 9;
		int DSR_SAT_TRACE_FLAG = 1 << 10;
		int ESP_WEBSERVICE_FLAG = 1 << 11;
		int HTTP = 1 << 12;

		int TrcLvl_NONE = 0x80000000;
		int TrcLvl_LOW = 0;
		int TrcLvl_MEDIUM = 0x00000A89;
		int TrcLvl_HIGH = 0x00000D9F;

		int[] TRACE_LEVELS = { TrcLvl_NONE, TrcLvl_LOW, TrcLvl_MEDIUM,
				TrcLvl_HIGH };
		String[] TRACE_LEVEL_NAMES = { "NONE", "LOW", "MEDIUM", "HIGH" };
		/**
		 * Index i names the bit 1 << i, which is how PassportDecoder reads it; bits above 10 have
		 * no name.
		 */
		String[] TRACE_FLAG_NAMES = { "Sql", "Buffer", "Enqueu", "Rfc", "Permission", "Free", "cFunction",
				"DSR_ABAP_TRACE", "AbapCondens0", "AbapCondens1", "DSR_SAT" };
	}
}
