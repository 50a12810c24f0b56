package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;

/**
 * Supplies the one-time password settings that apply to a response.
 */
public interface OTPConfigProvider {

	/**
	 * @param event the response to check for an OTP challenge
	 * @return the settings, or <code>null</code> if this provider has none for the response
	 */
	OTPConfig onOTPChallenge(IReceiveEvent event);
}
