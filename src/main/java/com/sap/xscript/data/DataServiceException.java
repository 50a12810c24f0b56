/*
 * DataException for service failures that can also carry a status number and an ErrorResponse.
 * Each static factory passes its message and cause to the superclass and copies them into the
 * inherited message_ and cause_ fields. Exceptions built without withStatus or withResponse keep
 * status 0 and a null response.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;

public class DataServiceException extends DataException
{
  //
  // Declarations
  //

  protected ErrorResponse response_;

  protected int status_;

  //
  // Constructors
  //

  protected DataServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected DataServiceException()
  {
  }

  //
  // Accessors
  //

  public ErrorResponse getResponse()
  {
    return this.response_;
  }

  public int getStatus()
  {
    return this.status_;
  }

  //
  // Factories
  //

  public static DataServiceException withCause(RuntimeException cause)
  {
    DataServiceException exception = new DataServiceException(null, cause);
    exception.cause_ = cause;
    return exception;
  }

  public static DataServiceException withCauseAndMessage(RuntimeException cause, String message)
  {
    DataServiceException exception = new DataServiceException(message, cause);
    exception.cause_ = cause;
    exception.message_ = message;
    return exception;
  }

  public static DataServiceException withMessage(String message)
  {
    DataServiceException exception = new DataServiceException(message, null);
    exception.message_ = message;
    return exception;
  }

  public static DataServiceException withResponse(int status, String message, ErrorResponse response)
  {
    // The message is the status, a space and the given text, then trimmed. Status 503 with
    // "Service Unavailable" gives "503 Service Unavailable", and a blank text leaves just "503"
    // once the trailing spaces are trimmed.
    String m = CharBuffer.append3(IntFunction.toString(status), " ", message);
    String trimmed = StringFunction.trim(m);
    DataServiceException exception = new DataServiceException(trimmed, null);
    exception.message_ = trimmed;
    exception.status_ = status;
    exception.response_ = response;
    return exception;
  }

  public static DataServiceException withStatus(int status, String message)
  {
    // Same message rule as withResponse, but response_ stays null.
    String m = CharBuffer.append3(IntFunction.toString(status), " ", message);
    String trimmed = StringFunction.trim(m);
    DataServiceException exception = new DataServiceException(trimmed, null);
    exception.message_ = trimmed;
    exception.status_ = status;
    return exception;
  }
}
