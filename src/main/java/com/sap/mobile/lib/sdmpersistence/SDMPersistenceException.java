package com.sap.mobile.lib.sdmpersistence;

/**
 * Deprecated.
 * 
 * Thrown in case anything goes wrong during read or write operations.
 */
@Deprecated
public class SDMPersistenceException extends Exception {
  /**
   * Fixed so that serialized instances stay compatible while the fields are unchanged.
   */
  private static final long serialVersionUID = -1829084403391894125L;

  /**
   * Stays 0 for every constructor that takes no error code.
   */
  private int m_iErrorCode = 0;

  /**
   * constructor.
   */
  public SDMPersistenceException() {
  }

  /**
   * constructor.
   * 
   * @param iErrorCode
   *            - the error code associated.
   * @param detailMessage
   *            - the description of the error.
   */
  public SDMPersistenceException(int iErrorCode, String detailMessage) {
    // The message goes to the base class and the code is kept here.
    super(detailMessage);
    m_iErrorCode = iErrorCode;
  }

  /**
   * constructor.
   * 
   * @param iErrorCode
   *            - the error code associated.
   * @param detailMessage
   *            - the description of the error.
   * @param throwable
   */
  public SDMPersistenceException(int iErrorCode, String detailMessage,
      Throwable throwable) {
    super(detailMessage, throwable);
    // Reaches the same field as the two-argument constructor, which assigns it directly.
    setErrorCode(iErrorCode);
  }

  /**
   * constructor.
   * 
   * @param detailMessage
   */
  public SDMPersistenceException(String detailMessage) {
    // The error code stays 0.
    super(detailMessage);
  }

  /**
   * constructor.
   * 
   * @param detailMessage
   * @param throwable
   */
  public SDMPersistenceException(String detailMessage, Throwable throwable) {
    // The error code stays 0.
    super(detailMessage, throwable);
  }

  /**
   * constructor.
   * 
   * @param throwable
   */
  public SDMPersistenceException(Throwable throwable) {
    // The error code stays 0. The message is derived from the cause by Throwable.
    super(throwable);
  }

  /**
   * Get the error code associated with the error.
   * 
   * @return error code.
   */
  public int getErrorCode() {
    // Returns 0 unless a constructor with an error code was used.
    return m_iErrorCode;
  }

  /**
   * private setter.
   * 
   * @param iCode
   *            - the error code associated.
   */
  private void setErrorCode(int iCode) {
    // Private, so the code is fixed once the instance is built.
    m_iErrorCode = iCode;
  }

}
