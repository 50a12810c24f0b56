package com.sap.smp.client.httpc.authflows;

/**
 * Cancellation token when basic auth flow gets cancelled.
 */
public final class BasicAuthCancellation {
	/**
	 * Flag indicating whether we were in the basic auth challenge filter.
	 */
	public final boolean wasChallenge;
	/**
	 * Cancellation object.
	 */
	public final Object object;

	/**
	 * wasChallenge is true when the response filter cancelled after a challenge, and false when
	 * the request filter cancelled before sending; object is whatever non-token value the provider
	 * returned, and may be null.
	 */
	public BasicAuthCancellation(boolean wasChallenge, Object object) {
		this.wasChallenge = wasChallenge;
		this.object = object;
	}
}
