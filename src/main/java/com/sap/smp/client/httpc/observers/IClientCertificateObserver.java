package com.sap.smp.client.httpc.observers;

import java.net.URL;

import javax.net.ssl.X509KeyManager;

/**
 * Observes a single certificate into a working session. It is usually used for working with a given client certificate and its key-pair chain.
 * 
 */
public interface IClientCertificateObserver extends IObserver {

  /**
   * Initializes the structure and marks it as usable.
   * 
   * @exception Exception
   *              This procedure raises a general exception since security-related processes might throw an unpredictable one, such as interruptions,
   *              password bearing exceptions and connection errors.
   */
  void observeClientCertificate(String originalAlias, String certPassword, URL defaultCertUrl, X509KeyManager permanentCertProvider,
      String permanentCertPassword) throws Exception;

}
