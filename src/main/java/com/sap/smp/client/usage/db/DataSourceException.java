/*
 * Checked exception carrying a message and, optionally, a cause that wraps the underlying failure.
 */
package com.sap.smp.client.usage.db;

/**
 * Raised when the usage database cannot store, read or re-key its data.
 */
public class DataSourceException extends Exception {
  private static final long serialVersionUID = 1L;

  public DataSourceException(String message) {
    super(message);
  }

  public DataSourceException(String message, Throwable cause) {
    super(message, cause);
  }
}
