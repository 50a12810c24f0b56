/*
 * Holds the data for one HTTP request to the backend: URL, method code, body or upload stream,
 * priority, listener, headers and trace values. getHeaders assembles the final header map by
 * merging in the ETag condition set through setETag. When the shared XSRF flag in
 * SDMConnectivityParameters is on, it also adds the token and cookies held in static fields shared
 * by all requests. HostURL is written by RouteManager.addHeaders.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.smd.e2e.trace.bustrans.impl.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic request class needed to form a Http request for backend
 * communication.
 */
@Deprecated
public class SDMBaseRequest
	implements ISDMRequest
{
	/**
	 * Url to which the request has to be directed
	 */
	protected String mUrl;

	/**
	 * Method type of the request; 1 is handled as a fetching request in getHeaders
	 */
	protected int mRequestMethod = 1;

	/**
	 * Data to be sent to backend
	 */
	protected byte[] mData;

	/**
	 * Priority of the request
	 */
	protected int mPriority = 2;

	/**
	 * Callback to be called on response from backend
	 */
	protected ISDMNetListener mListener;

	private Request iRequest;

	/**
	 * Holds the request headers
	 */
	protected Map<String, String> mHeaders;

	/**
	 * Holds the if-match, if-none-match and if-range headers as a part of the
	 * request for eTags
	 */
	protected HashMap<String, String> eTagMap = new HashMap<String, String>();

	/**
	 * Set to true when the request is to be streamed
	 */
	protected boolean isStreamEnabled;

	/**
	 * Provides a stream to be uploaded
	 */
	private InputStream iStream;

	/**
	 * Holds the backend server considered for the user session.
	 */
	protected static String HostURL = "";

	/**
	 * Xsrf Token
	 */
	protected static String xsrfToken = "";

	/**
	 * Set Cookie
	 */
	protected static ArrayList<String> setCookie = new ArrayList<String>();

	private String passport = "";


	private String transId = "";

	public String getRequestUrl() {
		return mUrl;
	}

	public int getRequestMethod() {
		return mRequestMethod;
	}

	/**
	 * Returns the stored array itself, so later changes by the caller show up in the request.
	 */
	public byte[] getData() {

		byte[] tempData = mData;
		return tempData;
	}

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int value) {
		mPriority = value;
	}

	/**
	 * Always false for this class, whatever headers or cookies are set.
	 */
	public boolean useCookies() {
		return false;
	}

	public void setListener(ISDMNetListener listener) {

		mListener = listener;
	}

	public ISDMNetListener getListener() {

		return mListener;
	}

	public void setRequestMethod(int requestMethod) {

		mRequestMethod = requestMethod;
	}

	public void setData(byte[] data) {

		mData = data;
	}

	public void setHeaders(Map<String, String> headers) {

		mHeaders = headers;
	}

	/**
	 * Fills the map in place, so a map passed to setHeaders is changed by this call, and ETag
	 * entries overwrite same-named headers. Example with XSRF on, method 2, token "abc" and
	 * cookies ["a=1", "b=2"]: the headers x-csrf-token: abc and cookie: a=1; b=2 are added. With
	 * method 1 the token value is "Fetch" and no cookie header is added. With an empty token,
	 * neither header is added.
	 */
	public Map<String, String> getHeaders() {
		if (null == mHeaders) {
			mHeaders =  new HashMap<String, String>();
		}

		if (eTagMap.isEmpty() == false) {
			for (HashMap.Entry<String, String> entry : eTagMap.entrySet()) {
				mHeaders.put(entry.getKey(), entry.getValue());
			}
		}

		if (true == SDMConnectivityParameters.isXcsrfEnabled) {
			if (mRequestMethod == 1) {
				mHeaders.put("x-csrf-token", "Fetch");
			}
			else if (false == "".equals(xsrfToken)) {
				mHeaders.put("x-csrf-token", xsrfToken);
				if (false == setCookie.isEmpty()) {
					String cookieList = setCookie.get(0);
					for (int i = 1; i < setCookie.size(); i++) {
						cookieList += "; " + setCookie.get(i);
					}
					mHeaders.put("cookie", cookieList);
				}
			}
		}
		return mHeaders;
	}

	public void setRequestUrl(String aUrl) {
		mUrl = aUrl;
	}

	/**
	 * Sets etag for a request
	 * @param tag - ETag value
	 * @param matchHeader - Usage relation type
	 * @throws IllegalArgumentException
	 */
	public void setETag(String tag, int matchHeader)
		throws IllegalArgumentException
	{
		// Clearing first keeps at most one conditional header. An unknown code still leaves the
		// map empty before the exception is thrown.
		if (eTagMap != null) {
			eTagMap.clear();
		}
		// Codes 1, 2 and 3 select If-Match, If-None-Match and If-Range respectively.
		switch (matchHeader) {
			case 1:
				eTagMap.put("If-Match", tag);
				break;
			case 2:
				eTagMap.put("If-None-Match", tag);
				break;
			case 3:
				eTagMap.put("If-Range", tag);
				break;
			default:
				throw new IllegalArgumentException("Unidentified header");
		}
	}

	public void setStreamEnabled(boolean streamEnabled) {

		isStreamEnabled = streamEnabled;

	}

	public boolean isStreamEnabled() {

		return isStreamEnabled;
	}

	public void setDataStream(InputStream inputStream) {

		iStream = inputStream;
	}

	public InputStream getDataStream() {
		return iStream;
	}

	public void setE2eRequest(Object iRequest) {
		// Throws ClassCastException for any argument that is not a Request; null is accepted and
		// stored.
		this.iRequest = (Request) iRequest;
	}

	public Request getE2eRequest() {

		return iRequest;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getTransId() {
		return transId;
	}

}
