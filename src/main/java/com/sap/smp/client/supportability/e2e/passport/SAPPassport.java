/*
 * Builds a passport from a root context GUID, a transaction GUID and a trace flag, and renders it
 * as a hex string for a header. The constructor validates the values and stores them in a
 * DSRPassport. toHeaderString encodes that passport to bytes and hex-encodes them on each call.
 */
package com.sap.smp.client.supportability.e2e.passport;

import com.sap.jdsr.passport.DSRPassport;
import com.sap.jdsr.passport.EncodeDecode;
import com.sap.jdsr.util.ConvertHelper;
import com.sap.smp.client.supportability.e2e.guid.IGuid;

public class SAPPassport {
	private DSRPassport dsrPassport;

    public SAPPassport(IGuid rootContextId, IGuid transactionId, int traceFlag) {
        if (rootContextId == null) {
            throw new IllegalArgumentException("Root context Id must not be null");
        }
        if (transactionId == null) {
            throw new IllegalArgumentException("Transaction Id must not be null");
        }
        if (rootContextId.equals(transactionId)) {
            throw new IllegalArgumentException("Root Context Id and Transaction Id must not be equal");
        }
        dsrPassport = new DSRPassport();
        // The root context ID goes in as bytes parsed from its dash-free hex form, while the
        // transaction ID goes in as that hex string itself.
        dsrPassport.setRootContextIdBytesInternal(ConvertHelper.hexToByteArray(rootContextId.toHexBinary()));
        dsrPassport.setTransIdInternal(transactionId.toHexBinary());
        dsrPassport.setTraceFlagInternal(traceFlag);
    }

    public String toHeaderString() {
        byte[] byteArrayPassport;
        byteArrayPassport = EncodeDecode.encodeBytePassport(dsrPassport);
        return ConvertHelper.byteArrayToHex(byteArrayPassport);
    }
}
