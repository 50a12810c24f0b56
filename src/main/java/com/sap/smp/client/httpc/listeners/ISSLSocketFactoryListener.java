package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Represents the listener for getting the right instance of {@link SSLSocketFactory}.
 * 
 */
public interface ISSLSocketFactoryListener {

  /**
   * Returns a non-<code>null</code> object.
   * 
   */
  SSLSocketFactory onFactoryNeeded(ISendEvent context, X509TrustManager[] trustManagers, X509KeyManager[] keyManagers);

}
