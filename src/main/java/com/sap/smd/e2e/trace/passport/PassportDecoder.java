/*
 * Command-line tool that turns a hex passport into bytes, decodes them with EncodeDecode and
 * prints each field to standard output. The trace flag is printed both as a number and as names
 * built by decodeTraceFlag from the DsrUtils.TraceFlags tables.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportDecoder {

	public static void main(String[] args) {
		// Decodes the first argument, or the built-in sample when no argument is given.
		if (args.length > 0) {
			decode(args[0]);
		} else {
			decode("2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A");
		}
	}

	public static void decode(String passportBytes) {
		byte[] bytes = ConvertHelper.hexToByteArray(passportBytes);
		DSRPassport ipass = EncodeDecode.decodeBytePassport(bytes);
		System.out.println("Action: " + ipass.getAction());
		System.out.println("ActionType: " + ipass.getActionType());
		System.out.println("Client: " + ipass.getClientNumber());
		System.out.println("CompName: " + ipass.getCompName());
		System.out.println("ConnCounter: " + ipass.getConnectionCounter());
		System.out.println("ConnId: " + ipass.getConnectionIdHex());
		System.out.println("PrevCompName: " + ipass.getPrevCompName());
		System.out.println("RootContextId: " + ipass.getRootContextIdHex());
		System.out.println("Service: " + ipass.getService());
		System.out.println("SystemType: " + ipass.getSystemType());
		System.out.println("TraceFlag: " + ipass.getTraceFlag() + " " + decodeTraceFlag(ipass.getTraceFlag()));
		System.out.println("TransId: " + ipass.getTransId());
		System.out.println("UserId: " + ipass.getUserId());
		System.out.println("PrevSystemId: " + new String(ipass.getPrevSystemIdBytes()));
		System.out.println("SystemId: " + new String(ipass.getSystemIdBytes()));
		System.out.println("VarItemsCount: " + ipass.getVarItemsCount());
		System.out.println("VarItemsLength: " + ipass.getVarItemsLength());
	}

	private static String formatVarItem(DSRPassportApplVarPart av) {
		return "AppVarItem: key=" + av.getKey() + " type=" + av.getType() + " str=" + av.getStrValue() + " applid="
				+ av.getApplId() + " int=" + av.getIntValue();
	}

	/**
	 * Prefixes the level name and = when the flag equals one of TRACE_LEVELS exactly, then appends
	 * the names of set bits 0 to 10 joined by |. For 0x0A89, which is TrcLvl_MEDIUM, bits 0, 3, 7,
	 * 9 and 11 are set, and bit 11 has no name, giving MEDIUM=Sql|Rfc|DSR_ABAP_TRACE|AbapCondens1.
	 */
	private static String decodeTraceFlag(int traceFlag) {
		String ret = "";
		for (int i = 0; i < DsrUtils.TraceFlags.TRACE_LEVELS.length; i++) {
			if (traceFlag == DsrUtils.TraceFlags.TRACE_LEVELS[i]) {
				ret += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";
			}
		}
		int j = 1;
		boolean first = true;
		// j doubles as i advances, so it always holds the bit 1 << i that TRACE_FLAG_NAMES[i]
		// names.
		for (int i = 0; i < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length; i++, j <<= 1) {
			if ((traceFlag & j) > 0) {
				if (first) {
					first = false;
				} else {
					ret += "|";
				}
				ret += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[i];
			}
		}
		return ret;
	}
}
