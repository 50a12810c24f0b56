/*
 * Creates IPassport objects backed by PassportImplJdsr, either empty or decoded by EncodeDecode
 * from hex text or raw bytes; the hex path converts the text to bytes first.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.e2e.trace.passport.impl.PassportImplJdsr;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private PassportFactory() {

	}

	public static IPassport createPassport() {
		IPassport p = new PassportImplJdsr();
		return p;
	}
	
	public static IPassport getPassportFromEncodedPassport(String encodedPassport) {
		byte[] bytes = ConvertHelper.hexToByteArray(encodedPassport);
		DSRPassport ipass = EncodeDecode.decodeBytePassport(bytes);
		return new PassportImplJdsr(ipass);
	}
	
	public static IPassport getPassportFromBytes(byte[] passportBytes) {
		DSRPassport ipass = EncodeDecode.decodeBytePassport(passportBytes);
		return new PassportImplJdsr(ipass);
	}
}
