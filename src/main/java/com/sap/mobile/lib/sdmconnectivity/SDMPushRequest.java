package com.sap.mobile.lib.sdmconnectivity;

import com.sap.smd.e2e.trace.bustrans.impl.Request;

import java.io.InputStream;
import java.util.Map;

/**Push request; apart from priority and listener, its request properties
 * are ignored.
 */
@Deprecated
public class SDMPushRequest implements ISDMRequest {
    /**
     * Priority and listener are the only state this request keeps; every other setter ignores its
     * argument.
     */
    private int priority;
    private ISDMNetListener listener;

    /* (non-Javadoc)
     * @see com.sap.mobile.lib.sdmconnectivity.ISDMRequest#setRequestUrl(java.lang.String)
     */
    public void setRequestUrl(String aUrl)
    {

    }

    /**
     * Returns the request url; always null.
     *
     * @return null
     */
    public String getRequestUrl() {
        // Callers that read the URL, method, data, headers or stream of a push request get null, 0
        // or false and must handle these values.
        return null;
    }

    /**
     * Ignores the given request method.
     *
     * @param aRequestMethod request method (SUPRequest.GET/SUPRequest.POST)
     */
    public void setRequestMethod(int aRequestMethod) {

    }

    /**
     * Returns the request method; always 0.
     *
     * @return 0
     */
    public int getRequestMethod() {
        return 0;
    }

    /**
     * Returns the data for the request; always null.
     *
     * @return null
     */
    public byte[] getData() {
        return null;
    }

    /**
     * Sets the priority for the request.
     *
     * @param aPriority request priority.
     */
    public void setPriority(int aPriority) {
        priority = aPriority;
    }

    /**
     * Returns the request priority.
     *
     * @return request priority.
     */
    public int getPriority() {
        return priority;
    }

    /* (non-Javadoc)
     * @see com.sap.mobile.lib.sdmconnectivity.ISDMRequest#useCookies()
     */
    public boolean useCookies() {
        // Push requests never take part in cookie handling.
        return false;
    }

    /**
     * Sets the listener to which data requests should be delegated.
     *
     * @param aListener to which the request should be sent.
     */
    public void setListener(ISDMNetListener aListener) {
        this.listener = aListener;
    }

    /**
     * Gets the listener to which this request should be sent.
     *
     * @return listener to which request should be sent.
     */
    public ISDMNetListener getListener() {
        return this.listener;
    }

    /**
     * Data set here is dropped, so getData still returns null afterwards.
     */
    public void setData(byte[] data)
    {

    }

    /**
     * Headers set here are dropped, and getHeaders returns null rather than an empty map.
     */
    public void setHeaders(Map<String, String> headers)
    {

    }

    public Map<String, String> getHeaders()
    {
        return null;
    }

    public void setStreamEnabled(boolean streamEnabled)
    {
        
    }

    /**
     * Always false, so this request never counts as streamed, even after setStreamEnabled(true) is
     * called.
     */
    public boolean isStreamEnabled()
    {
        return false;
    }

    @Override
    public void setDataStream(InputStream iStream) {
        
    }

    @Override
    public InputStream getDataStream() {
        return null;
    }

	/**
	 * Push requests carry no end-to-end trace data; the setters below ignore their values and the
	 * getters return null.
	 */
	@Override
	public Request getE2eRequest() {
		return null;
	}

	@Override
	public String getPassport() {
		return null;
	}

	@Override
	public void setE2eRequest(Object iRequest) {
		
	}

	@Override
	public void setPassport(String iPassport) {
		
	}

	@Override
	public void setTransId(String iId) {
		
	}

	@Override
	public String getTransId() {
		return null;
	}

}
