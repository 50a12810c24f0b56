/*
 * Holds a federation failure as either a message or a throwable, serializable so it can travel in
 * broadcast result extras.
 */
package com.sap.smp.client.android.federation;

import java.io.Serializable;

public class FederationErrorObject implements Serializable {
	private static final long serialVersionUID = 454872269772126456L;
	private String errorMessage;
	private Throwable throwable;
	FederationErrorObject(String message) {
		errorMessage = message;
	}
	FederationErrorObject(Throwable t) {
		throwable = t;
	}
	public String getErrorMessage() {
		// A message, when set, wins; otherwise the throwable's localized message is returned.
		return errorMessage == null ? throwable.getLocalizedMessage(): errorMessage;
	}
	public Throwable getThrowable() {
		return throwable;
	}
}
