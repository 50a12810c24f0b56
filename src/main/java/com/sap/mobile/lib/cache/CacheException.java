/*
 * Checked exception for failed cache reads; both constructors pass the message, and optionally the
 * cause, straight to Exception.
 */
package com.sap.mobile.lib.cache;

/**
 * Thrown when the cache cannot be read.
 */
@Deprecated
public class CacheException extends Exception {
	private static final long serialVersionUID = 3250496470914328470L;

	public CacheException(String detailMessage) {
		super(detailMessage);
	}

	public CacheException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
