/*
 * Immutable holder for basic authentication credentials. Both fields are public and final, and
 * either may be null.
 */
package com.sap.smp.client.httpc.authflows;

/**
 * User name and password for basic authentication.
 */
public final class UsernamePasswordToken {

	public final String username;
	public final String password;

	public UsernamePasswordToken(final String username, final String password) {
		this.username = username;
		this.password = password;
	}
}
