/*
 * Data exception for network failures, created through withCause or withMessage. Each factory
 * passes its argument to the superclass constructor and also stores it in the inherited cause_ or
 * message_ field, leaving the other argument null.
 */
package com.sap.xscript.data;

public class DataNetworkException extends DataException
{
  protected DataNetworkException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected DataNetworkException()
  {
    super();
  }

  public static DataNetworkException withCause(RuntimeException cause)
  {
    return DataNetworkException._new1(cause);
  }

  public static DataNetworkException withMessage(String message)
  {
    return DataNetworkException._new2(message);
  }

  private static DataNetworkException _new1(RuntimeException cause)
  {
    DataNetworkException objectInstance = new DataNetworkException(null, cause);
    objectInstance.cause_ = cause;
    return objectInstance;
  }

  private static DataNetworkException _new2(String message)
  {
    DataNetworkException objectInstance = new DataNetworkException(message, null);
    objectInstance.message_ = message;
    return objectInstance;
  }

}
