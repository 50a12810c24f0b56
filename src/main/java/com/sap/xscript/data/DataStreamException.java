/*
 * DataException for stream failures; withCause and withMessage pass their one value to the
 * superclass constructor and also store it in the inherited cause_ or message_ field, leaving the
 * other null.
 */
package com.sap.xscript.data;

public class DataStreamException extends DataException
{
  //
  // Constructors
  //

  protected DataStreamException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected DataStreamException()
  {
  }

  //
  // Factories
  //

  public static DataStreamException withCause(RuntimeException cause)
  {
    DataStreamException exception = new DataStreamException(null, cause);
    exception.cause_ = cause;
    return exception;
  }

  public static DataStreamException withMessage(String message)
  {
    DataStreamException exception = new DataStreamException(message, null);
    exception.message_ = message;
    return exception;
  }
}
