/*
 * Checked exception that wraps failures of the persistence store; the cause may be null, as when a
 * schema gives no table name.
 */
package com.sap.mobile.lib.persistence;

/**
 * Thrown when the persistence store cannot be opened, read or written.
 */
@Deprecated
public class PersistenceException extends Exception {
	private static final long serialVersionUID = -2705437198342316502L;

	public PersistenceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
