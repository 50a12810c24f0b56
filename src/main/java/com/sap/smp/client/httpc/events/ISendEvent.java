package com.sap.smp.client.httpc.events;

import com.sap.smp.client.httpc.HttpMethod;

import java.net.URL;
import java.util.Map;

/**
 * Represents the major setting of sending the client request.
 * 
 */
public interface ISendEvent extends IBaseEvent {

  /**
   * Returns the sending request's URL.
   */
  URL getRequestURL();

  /**
   * Returns the sending request method.
   */
  HttpMethod getMethod();

  /**
   * Returns the map of request headers.
   */
  Map<String, String> getRequestHeaders();

  /**
   * Returns the map of request parameters.
   */
  Map<String, String> getRequestParameters();

}
