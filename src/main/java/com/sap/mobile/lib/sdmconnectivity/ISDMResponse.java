package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

/**
 * HTTP response of an SDM request, as handed to {@link ISDMNetListener}.
 */
@Deprecated
public interface ISDMResponse extends HttpResponse {
}
