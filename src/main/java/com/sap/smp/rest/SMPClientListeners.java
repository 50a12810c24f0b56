package com.sap.smp.rest;

@Deprecated
public interface SMPClientListeners {
	interface ISMPCaptchaChallengeListener {
		String validateCaptcha(String response);
	}

	/**
	 * The callback receives SUCCESS or FAILURE with the connection, the HTTP result code and a
	 * message.
	 */
	interface ISMPUserRegistrationListener {

		enum State {
			SUCCESS, FAILURE;
		}

		/**
		 * Called with the result of an asynchronous user registration.
		 * 
		 * @param result
		 * @param connection
		 * @param httpResult
		 * @param message
		 */
		public void onAsyncRegistrationResult(
				ISMPUserRegistrationListener.State result,
				ClientConnection connection, int httpResult, String message);
	}
}
