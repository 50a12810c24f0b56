/*
 * Checks once, when the singleton is first requested, whether all four ClientHub classes can be
 * loaded, and exposes the result through isLibrary without keeping any of the loaded classes. A
 * failed load is logged as a warning through MAFLogger when supportability is off, or through the
 * SMP logger taken from LogonCore when it is on.
 */
package com.sap.maf.tools.logon.core.util;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;

/**
 * Convenience class, which retrieves ClientHub classes via reflection,
 * thus allowing no explicit dependency on the ClientHub client library lib.
 *
 */
public class ClientHubAccessHelper {

  private static final String LOG_TAG = "CLIENTHUB_ACCESS_HELPER";
  private ClientLogger smpLogger = null;

  public static final String CLIENTHUB_REF = "com.sap.mobile.lib.clientHubSLL.ClientHub";
  public static final String CLIENTHUB_EXCEPTION_REF = "com.sap.mobile.lib.clientHubSLL.ClientHubException";
  public static final String CLIENTHUB_CONNECTION_SETTINGS_REF = "com.sap.mobile.lib.clientHubSLL.ConnectionSettings";
  public static final String CLIENTHUB_USER_CREDENTIALS_REF = "com.sap.mobile.lib.clientHubSLL.UserCredentials";

  private boolean isMCIMLib = false;

  private ClientHubAccessHelper() {

    //get SMP Logger instance
    smpLogger = LogonCore.getInstance().getSMPLogger();

    try {
      Class.forName(CLIENTHUB_REF);
      Class.forName(CLIENTHUB_EXCEPTION_REF);
      Class.forName(CLIENTHUB_CONNECTION_SETTINGS_REF);
      Class.forName(CLIENTHUB_USER_CREDENTIALS_REF);
      // Reached only after all four Class.forName calls succeed; a caught exception leaves the
      // flag false.
      isMCIMLib = true;
    } 
    catch (ClassNotFoundException e) {
      String msg = "ClientHub library isn't found!";
      if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.w(LOG_TAG, msg);
      }
      else if (smpLogger !=null) {
        smpLogger.logWarning(msg);
      }
    } 
    catch (SecurityException e) {
      String msg = "ClientHub library security exception!";
      if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.w(LOG_TAG, msg);
      }
      else if (smpLogger !=null) {
        smpLogger.logWarning(msg);
      }
    }
  }

  /**
   * @return singleton instance
   */
  public static ClientHubAccessHelper getInstance() {
    return SingletonHolder.HELPER;
  }

  /**
   * @return is ClientHub client library present
   */
  public boolean isLibrary() {
    return isMCIMLib;
  }

  /**
   * The holder class is initialised on the first getInstance call, so the class checks run once
   * and lazily under the JVM's class-initialisation locking.
   */
  private static class SingletonHolder {
    private static ClientHubAccessHelper HELPER = new ClientHubAccessHelper();
  }
}
