/*
 * Round-trips a passport through its encoded string and checks that the transaction and root
 * context ids come back unchanged.
 */
package com.sap.smd.e2e.trace.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PassportFactoryTest {
    @Test
    public void encodedPassportDecodesToTheSameIds() {
        IGuid transactionId = GuidGenerator.generateBusinessTransactionId();
        IGuid rootContextId = GuidGenerator.generateRootContextId();
        // Generated ids are 32 upper-case hexadecimal digits, and two separately generated ids
        // differ.
        assertTrue(transactionId.getHex().matches("[0-9A-F]{32}"));
        assertNotEquals(transactionId.getHex(), rootContextId.getHex());

        IPassport passport = PassportFactory.createPassport();
        passport.setTransactionId(transactionId);
        passport.setRootContextId(rootContextId);
        String encoded = passport.getEncoded();
        assertTrue(encoded.startsWith("2A54482A") && encoded.endsWith("2A54482A"));

        // The decoder is given the lower-case form, so it must accept either case of hex digit.
        IPassport back = PassportFactory.getPassportFromEncodedPassport(encoded.toLowerCase());
        assertEquals(transactionId.getHex(), back.getTransactionId().getHex());
        assertEquals(rootContextId.getHex(), back.getRootContextId().getHex());
    }
}
