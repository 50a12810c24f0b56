/*
 * Collects requests in a Vector that keeps insertion order; add, remove and clear change it, and
 * getRequests hands out a copy.
 */
package com.sap.mobile.lib.request;

import java.util.Vector;

@Deprecated
public class BundleRequest implements IBundleRequest {

    boolean isPersistRequest = false;

    private Vector<IRequest> requests = new Vector<IRequest>();

    public void addRequest(IRequest request) {
        requests.add(request);
    }

    public void removeRequest(IRequest request) {
        requests.remove(request);
    }

    /**
     * The returned array is a new snapshot, so later changes to the bundle don't alter it.
     */
    public IRequest[] getRequests() {
        IRequest[] ret = new IRequest[requests.size()];
        requests.toArray(ret);
        return ret;
    }

    public void clearRequests() {
        requests.clear();
    }
}
