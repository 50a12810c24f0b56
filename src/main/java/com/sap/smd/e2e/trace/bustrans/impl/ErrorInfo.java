/*
 * Pairs a throwable with a ResultStatus code; toString renders the long status name and then the
 * throwable's message, such as "RESULT_FAILED timeout".
 */
package com.sap.smd.e2e.trace.bustrans.impl;

public class ErrorInfo {
  private Throwable exception;
  private int status;

  public ErrorInfo(Throwable e, int status) {
    this.exception = e;
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public Throwable getException() {
    return exception;
  }

  public String toString() {
    return ResultStatus.toString(status) + " " + exception.getMessage();
  }
}
