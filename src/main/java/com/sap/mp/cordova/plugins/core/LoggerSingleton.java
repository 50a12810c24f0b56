/*
 * Gives one shared, lazily created Logger for the whole process, set to log to Android. It also
 * logs an exception's stack frames.
 */
package com.sap.mp.cordova.plugins.core;

import com.sap.mobile.lib.supportability.Logger;

public class LoggerSingleton {

  private LoggerSingleton() {}

  /**
   * The holder class is loaded, and the Logger built, on the first call, and JVM class
   * initialisation ensures only one instance exists.
   */
  public static Logger getInstance() {
      return SingletonHolder.INSTANCE;
  }
  
  /**
   * Each frame is logged as a separate error entry, and the exception's own message is not
   * written.
   */
  public static void logStackTrace(String tag, Exception e) {
    StackTraceElement[] stElements = e.getStackTrace();

    for(int i = 0; i < stElements.length; i++)
    {
      LoggerSingleton.getInstance().e(tag, stElements[i].toString());
    }
  }

  private static class SingletonHolder {

      private static final Logger INSTANCE;

      static {
          INSTANCE = new Logger();
          INSTANCE.setLogLevel(6);
          INSTANCE.logToAndroid(true);
      }
  }

}
