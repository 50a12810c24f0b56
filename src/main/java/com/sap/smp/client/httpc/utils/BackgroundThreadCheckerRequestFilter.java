/*
 * Request filter that halts any request sent on Android's main thread, returning a marker object
 * instead of the chain's result; on any other thread it simply continues the chain.
 */
package com.sap.smp.client.httpc.utils;

import android.os.Looper;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;

/**
 * Filter which detects requests sent from the main (application) thread.
 */
public final class BackgroundThreadCheckerRequestFilter implements IRequestFilter {
    public static final Object DESCRIPTOR = new Object();
    /**
     * Returned by filter in place of a chain result, so callers can detect the main-thread case by
     * identity comparison.
     */
    public static final Object INSIDE_MAIN_THREAD = new Object();

    @Override
    public Object getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public Object filter(ISendEvent sendEvent, IRequestFilterChain chain) {
        // On the main thread chain.filter() is never called, so later filters and the send are
        // skipped.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread()) ? INSIDE_MAIN_THREAD : chain.filter();
    }

}
