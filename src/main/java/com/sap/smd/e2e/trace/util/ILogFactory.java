/*
 * Creates loggers by location name or by class; LogFactory delegates to one of these.
 */
package com.sap.smd.e2e.trace.util;

public interface ILogFactory
{
  ILog getLogger(String locationName);
  ILog getLogger(Class cl);
}
