/*
 * A checked exception carrying an integer error code that is set at construction and read back
 * through getErrorCode.
 */
package com.sap.smp.client.android.certificateprovider;

/**
 * Thrown by a certificate provider that cannot do what it was asked; the error code tells the
 * failure apart for the caller.
 */
public class CertificateProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; no range is checked.
	 */
	private final int errorCode;

	public CertificateProviderException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
