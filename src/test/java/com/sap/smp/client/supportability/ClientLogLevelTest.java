/*
 * Checks isEnabled as a threshold: a level passes when it is at least as severe as the threshold.
 * FATAL and ERROR pass ERROR, while WARNING fails it and DEBUG fails INFO.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClientLogLevelTest {
    @Test
    public void severerLevelsPassLessVerboseThresholds() {
        assertTrue(ClientLogLevel.FATAL.isEnabled(ClientLogLevel.ERROR));
        assertTrue(ClientLogLevel.ERROR.isEnabled(ClientLogLevel.ERROR));
        assertFalse(ClientLogLevel.WARNING.isEnabled(ClientLogLevel.ERROR));
        assertFalse(ClientLogLevel.DEBUG.isEnabled(ClientLogLevel.INFO));
        for (ClientLogLevel level : ClientLogLevel.values()) {
            // ALL as the threshold admits every level.
            assertTrue(level.isEnabled(ClientLogLevel.ALL));
        }
    }
}
