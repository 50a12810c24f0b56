/*
 * Schema-level DataException built through static factories. Each factory passes the message or
 * cause to the superclass constructor and also stores it in the inherited message_ or cause_
 * field, leaving the other one null.
 */
package com.sap.xscript.data;

public class DataSchemaException extends DataException
{
  //
  // Constructors
  //

  protected DataSchemaException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected DataSchemaException()
  {
  }

  //
  // Factories
  //

  public static DataSchemaException withCause(RuntimeException cause)
  {
    DataSchemaException exception = new DataSchemaException(null, cause);
    exception.cause_ = cause;
    return exception;
  }

  public static DataSchemaException withMessage(String message)
  {
    DataSchemaException exception = new DataSchemaException(message, null);
    exception.message_ = message;
    return exception;
  }
}
