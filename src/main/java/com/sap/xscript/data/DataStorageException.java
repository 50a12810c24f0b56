/*
 * DataException for storage failures, built through static factories that pass message and cause
 * to the superclass and also set the inherited message_ and cause_ fields. withCause leaves the
 * message null and withMessage leaves the cause null.
 */
package com.sap.xscript.data;

public class DataStorageException extends DataException
{
  //
  // Constructors
  //

  protected DataStorageException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected DataStorageException()
  {
  }

  //
  // Factories
  //

  public static DataStorageException withCause(RuntimeException cause)
  {
    DataStorageException exception = new DataStorageException(null, cause);
    exception.cause_ = cause;
    return exception;
  }

  public static DataStorageException withCauseAndMessage(RuntimeException cause, String message)
  {
    // Both fields are set here, unlike in the other two factories.
    DataStorageException exception = new DataStorageException(message, cause);
    exception.cause_ = cause;
    exception.message_ = message;
    return exception;
  }

  public static DataStorageException withMessage(String message)
  {
    DataStorageException exception = new DataStorageException(message, null);
    exception.message_ = message;
    return exception;
  }
}
