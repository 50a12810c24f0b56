package com.sap.smp.client.supportability.e2e;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;

/**
 * This is an implementation of the TraceInfo interface.
 */
class TraceInfoImpl implements TraceInfo {
    
    /**
     * Every call is delegated to this request, so the transaction ID always reflects the request's
     * current state.
     */
    private final E2ETraceRequest request;
    
    /**
     * Creates a new TraceInfo held by an E2ETraceRequest request.
     * @param request - The e2e trace request.
     */
    TraceInfoImpl(final E2ETraceRequest request) {
        this.request = request;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransactionID() {
        return this.request.getTransactionID();
    }

}
