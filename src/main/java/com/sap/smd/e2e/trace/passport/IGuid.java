/*
 * An identifier readable as raw bytes or as hex text.
 */
package com.sap.smd.e2e.trace.passport;

public interface IGuid {
	byte[] getBytes();
	String getHex();
}
