/*
 * Severity levels from ALL up to FATAL, rising in steps of 100.
 */
package com.sap.smd.e2e.trace.util;

public interface Severity
{
  int ALL = 0;
  int DEBUG = 100;
  int PATH = 200;
  int INFO = 300;
  int WARNING = 400;
  int ERROR = 500;
  int FATAL = 600;
}
