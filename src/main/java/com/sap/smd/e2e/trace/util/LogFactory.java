/*
 * Hands out loggers through one static, replaceable ILogFactory; by default, each call builds a
 * new DefaultLogger.
 */
package com.sap.smd.e2e.trace.util;

public class LogFactory
{
  private static ILogFactory factory = new ILogFactory()
    {
      public ILog getLogger(String locationName)
      {
        return new DefaultLogger(locationName);
      }
      public ILog getLogger(Class cl)
      {
        return new DefaultLogger(cl);
      }
    };
  
  public static ILog getLogger(String locationName)
  {
    return factory.getLogger(locationName);
  }
  
  public static ILog getLogger(Class cl)
  {
    return factory.getLogger(cl);
  }

  public static void setFactory(ILogFactory fac)
  {
    // Affects only later getLogger calls; passing null makes those calls throw a
    // NullPointerException.
    factory = fac;
  }
  
}
