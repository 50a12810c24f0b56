/*
 * Data exception for query errors, such as the ones DataPath.check throws. withMessage and
 * withCause build it through the superclass constructor and also store the argument in the
 * inherited message_ or cause_ field.
 */
package com.sap.xscript.data;

public class DataQueryException extends DataException
{
  protected DataQueryException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected DataQueryException()
  {
    super();
  }

  public static DataQueryException withCause(RuntimeException cause)
  {
    return DataQueryException._new1(cause);
  }

  public static DataQueryException withMessage(String message)
  {
    return DataQueryException._new2(message);
  }

  /**
   * An exception built from a cause alone has a null message.
   */
  private static DataQueryException _new1(RuntimeException cause)
  {
    DataQueryException objectInstance = new DataQueryException(null, cause);
    objectInstance.cause_ = cause;
    return objectInstance;
  }

  private static DataQueryException _new2(String message)
  {
    DataQueryException objectInstance = new DataQueryException(message, null);
    objectInstance.message_ = message;
    return objectInstance;
  }

}
