package com.sap.smp.client.supportability;

/**
 * Listener to receive notification about finished log wiping.
 */
public interface WipeLogListener {
    /** Called when wiping the logs has finished. */
    void onFinished();
}
