/*
 * Defines the logging calls this code relies on. For each of the debug, info, warning, error and
 * fatal levels there is a plain message form and one with placeholder parameters. The throwable
 * variants take a Severity value, and the be* queries tell whether a level would be written.
 */
package com.sap.smd.e2e.trace.util;

public interface ILog
{
  void debugT(String method, String message, Object[] params);
  void debugT(String method, String message);

  
  void errorT(String method, String message, Object[] params);
  void errorT(String method, String message);
  
  void fatalT(String method, String message, Object[] params);
  void fatalT(String method, String message);

  void infoT(String method, String message, Object[] params);
  void infoT(String method, String message);

  void traceThrowableT(int severity, String method, String message, Object[] params, Throwable t);
  void traceThrowableT(int severity, String method, String message, Throwable t);
  
  void reportError(int severity, String method, String message, Object[] params,  Throwable t);
  void reportError(int severity, String method, String message,  Throwable t);

  void warningT(String method, String message, Object[] params);
  void warningT(String method, String message);

  boolean beDebug(); 
  boolean beInfo(); 
  boolean beWarning(); 
  boolean beError(); 
  boolean beFatal();  
}
