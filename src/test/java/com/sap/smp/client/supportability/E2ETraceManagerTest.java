/*
 * Runs one traced request inside a transaction step at MEDIUM level. It then checks that the
 * request's passport header decodes back with the same transaction id. It also checks that the
 * business transaction XML names the transaction, the request line and the id.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jdsr.passport.DSRPassport;
import com.sap.jdsr.passport.EncodeDecode;
import com.sap.jdsr.util.ConvertHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class E2ETraceManagerTest {
    @Test
    public void transactionStepAndRequestGiveBtxAndADecodablePassport() throws Exception {
        E2ETraceManager manager = Supportability.getInstance().getE2ETraceManager(RuntimeEnvironment.getApplication());
        manager.setE2ETraceLevel(E2ETraceLevel.MEDIUM);
        E2ETraceTransaction transaction = manager.startTransaction("OrderCheck");
        transaction.startStep();
        // The request comes from Supportability's E2ETrace rather than from the transaction, yet
        // the BTX below is expected to include it.
        E2ETraceRequest request = Supportability.getInstance().getE2ETrace().startRequest();
        request.setRequestLine("GET /orders HTTP/1.1");
        request.markSending();
        request.markSent();
        request.setReturnCode("200");
        request.markReceived();
        request.endRequest();

        String header = request.getPassportHttpHeader();
        // The header is uppercase hex, which is converted to bytes for EncodeDecode.
        assertTrue(header.matches("[0-9A-F]+"));
        DSRPassport passport = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(header));
        assertNotNull(passport);
        assertEquals(request.getTransactionID(), passport.getTransId());
        // The trace flag must equal the fixed value the test expects after MEDIUM was set.
        assertEquals(0x0a89, passport.getTraceFlag());
        // hexToByteArray is expected to read lowercase and uppercase digits alike.
        assertArrayEquals(ConvertHelper.hexToByteArray(header.toLowerCase()), ConvertHelper.hexToByteArray(header));

        String btx = manager.getBTX();
        assertTrue(btx, btx.contains("<BusinessTransaction"));
        assertTrue(btx, btx.contains("OrderCheck"));
        assertTrue(btx, btx.contains("GET /orders HTTP/1.1"));
        assertTrue(btx, btx.contains(request.getTransactionID()));
        transaction.endTransaction();
    }
}
