/*
 * Mutable description of one request, handed from an ISDMRequestManager queue to a handler. The
 * body comes either as a byte array or as an InputStream. Priority has only a getter, so the
 * implementing class decides it. The e2e request ties the request to the trace library's Request
 * type.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.smd.e2e.trace.bustrans.impl.Request;

import java.io.InputStream;
import java.util.Map;

/**
 * A single SDM HTTP request. Request methods: 1 GET, 2 POST, 3 PUT, 4 DELETE; priority 3 is high.
 */
@Deprecated
public interface ISDMRequest {
	public void setRequestUrl(String url);
	public String getRequestUrl();
	public void setRequestMethod(int requestMethod);
	public int getRequestMethod();
	public void setData(byte[] data);
	public byte[] getData();
	public int getPriority();
	public void setListener(ISDMNetListener listener);
	public ISDMNetListener getListener();
	public void setHeaders(Map<String, String> headers);
	public Map<String, String> getHeaders();
	public void setDataStream(InputStream is);
	public InputStream getDataStream();
	public void setE2eRequest(Object request);
	public Request getE2eRequest();
	public void setPassport(String passport);
	public String getPassport();
	public void setTransId(String transId);
	public String getTransId();
}
