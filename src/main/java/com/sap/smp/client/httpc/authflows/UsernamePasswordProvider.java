package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Supplies credentials for basic authentication. Each method returns a {@link UsernamePasswordToken} to use,
 * <code>null</code> if the provider has nothing to give, or any other object to cancel the conversation with it.
 */
public interface UsernamePasswordProvider {

	/**
	 * Called before a request is sent, when the conversation holds no credentials yet.
	 * @param event the request about to be sent
	 * @return a token, <code>null</code>, or a cancellation object
	 */
	Object onCredentialsNeededUpfront(ISendEvent event);

	/**
	 * Called when a response carries a basic authentication challenge.
	 * @param event the challenging response
	 * @return a token, <code>null</code>, or a cancellation object
	 */
	Object onCredentialsNeededForChallenge(IReceiveEvent event);
}
