/*
 * Tests the passport byte encoding. A passport with transaction ID, trace flag, action, root
 * context ID, connection counter and one variable string item is encoded, written as hex, parsed
 * back to bytes and decoded, then each field is compared. A passport cut by one byte must decode
 * to null. A second test round-trips a user ID with non-ASCII letters and reads back a transaction
 * ID set from eight bytes.
 */
package com.sap.jdsr.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.jdsr.util.ConvertHelper;

import org.junit.Test;

import java.util.Arrays;

public class EncodeDecodeTest {
    @Test
    public void passportRoundTripsThroughUpperCaseHexAndRejectsCutInput() {
        DSRPassport pass = new DSRPassport();
        pass.setTransIdInternal("0123456789ABCDEF0123456789ABCDEF");
        pass.setTraceFlagInternal(0x0d9f);
        pass.setActionInternal("checkout");
        pass.setRootContextIdBytesInternal(ConvertHelper.hexToByteArray("00ff10aa00ff10aa00ff10aa00ff10aa"));
        // 70000 is above 65535, so it needs more than two bytes to come back unchanged.
        pass.setConnectionCounterInternal(70000);
        pass.addVarItemString(7, 2, "orders");

        String hex = ConvertHelper.byteArrayToHex(EncodeDecode.encodeBytePassport(pass));
        // Together with the pattern check below, this shows that byteArrayToHex writes uppercase
        // digits only.
        assertTrue(hex.startsWith("2A54482A"));
        assertTrue(hex.matches("[0-9A-F]+"));

        DSRPassport back = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(hex));
        assertEquals("0123456789ABCDEF0123456789ABCDEF", back.getTransId());
        assertEquals(0x0d9f, back.getTraceFlag());
        assertEquals("checkout", back.getAction());
        // The root context ID was set from lowercase hex but is read back in uppercase.
        assertEquals("00FF10AA00FF10AA00FF10AA00FF10AA", back.getRootContextIdHex());
        assertEquals(70000, back.getConnectionCounter());
        assertEquals("orders", back.getItem(7, 2).getStrValue());

        byte[] bytes = ConvertHelper.hexToByteArray(hex);
        // Dropping the last byte must make the decoder return null, not a partial passport.
        assertNull(EncodeDecode.decodeBytePassport(Arrays.copyOf(bytes, bytes.length - 1)));
    }

    @Test
    public void nonAsciiUserIdAndShortTransIdReadBackWhole() {
        DSRPassport pass = new DSRPassport();
        pass.setTransIdInternal("0123456789ABCDEF0123456789ABCDEF");
        // Letters outside ASCII must come through encode and decode whole, neither cut short nor
        // changed.
        pass.setUserIdInternal("J\u00fcrgen M\u00fcller");
        String hex = ConvertHelper.byteArrayToHex(EncodeDecode.encodeBytePassport(pass));
        assertEquals("J\u00fcrgen M\u00fcller", EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(hex)).getUserId());

        // These ASCII characters give eight bytes, and getTransId returns them as the same eight
        // characters with nothing added.
        pass.setTransIdBytesInternal("0123ABCD".getBytes());
        assertEquals("0123ABCD", pass.getTransId());
    }
}
