/*
 * Serializable description of one HTTP request: method, URL, headers, body as bytes or a stream,
 * priority, cache keys, and the INetListener that receives its outcome.
 */
package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Description of a single HTTP request.
 */
@Deprecated
public interface IRequest extends Serializable {

	public void setRequestTAG(String rawFileName);

	public String getRequestTAG();

	/**
	 * Takes one of the REQUEST_METHOD_ constants declared below.
	 */
	public void setRequestMethod(int requestMethod);

	public int getRequestMethod();

	public void setRequestUrl(String requestUrl);

	public String getRequestUrl();

	public void setHeaders(Map<String, String> headers);

	public Map<String, String> getHeaders();

	public void setData(byte[] data);

	public byte[] getData();

	public void setTransId(String transId);

	public String getTransId();
	
	public void setPriority(int priority);

	public int getPriority();

	public boolean isDeltaHandlingDisabled();

	public void disableDeltaHandling(boolean disable);

	public boolean useCookies();
	
	public String getBlobId();
	
	public void setBlobId(String blobId);
	
	public void setPassport(String pp);	

	public String getPassport();

	public void setDataStream(InputStream is);

	public InputStream getDataStream();

	public void setStreamEnabled(boolean enabled);

	public boolean isStreamEnabled();
	
	public String getCacheEntryId();
	
	public void setCacheEntryId(String cacheEntryId);
	
	public String getCacheUrlKey();
	
	public void setCacheUrlKey(String stringExtra);
	
	public boolean isCoreServiceRequest();	
	
	public void setCoreServiceRequest(boolean coreServiceRequest);	
	
	/**
	 * HTTP methods are coded as ints 1 to 5; 0 is not a declared method.
	 */
	public static final int REQUEST_METHOD_GET = 1;
	public static final int REQUEST_METHOD_POST = 2;
	public static final int REQUEST_METHOD_PUT = 3;
	public static final int REQUEST_METHOD_DELETE = 4;
	public static final int REQUEST_METHOD_PATCH = 5;

	/**
	 * Selects which conditional ETag header applies, numbered 1 to 3.
	 */
	public static final int ETAG_IF_MATCH = 1;
	public static final int ETAG_IF_NONE_MATCH = 2;
	public static final int ETAG_IF_RANGE = 3;

	/**
	 * A larger value means higher priority; IRequestManager splits its queues by a high-priority
	 * flag.
	 */
	public static final int PRIORITY_HIGH = 3;
	public static final int PRIORITY_NORMAL = 2;
	
	public INetListener getListener();
	public void setListener(INetListener lis);	

}
