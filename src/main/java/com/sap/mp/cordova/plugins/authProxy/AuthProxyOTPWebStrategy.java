/*
 * Routes every OTP login through one shared object, which hands the login to the default strategy
 * while remembering the caller's callback. Completion, whether from the default strategy or from
 * reset, passes through complete. complete delivers to a callback only while it is still the
 * pending one, so each login reports at most once.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.DefaultOTPWebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.OTPAuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.OTPWebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.OTPWebStrategyResolver;

/**
 * OTP web login while AuthProxy runs with the Crosswalk web view: the login runs in the default
 * OTP activity, and AuthProxy keeps the pending result so that a page reload (onReset) fails it
 * instead of leaving the waiting request blocked. One login is pending at a time; a later
 * completion of a login that was already failed by reset is dropped.
 */
class AuthProxyOTPWebStrategy implements OTPWebStrategyResolver, OTPWebStrategy {

	private static final AuthProxyOTPWebStrategy _instance = new AuthProxyOTPWebStrategy();

	private OTPAuthenticationCompleteCallback _pending;

	private AuthProxyOTPWebStrategy() {
	}

	static AuthProxyOTPWebStrategy getInstance() {
		return _instance;
	}

	@Override
	public OTPWebStrategy resolve(String finishEndpoint, String finishEndpointParam, String redirectToOriginalURLParam) {
		return this;
	}

	@Override
	public void startOTPAuthentication(Context appContext, String finishEndpoint, String finishEndpointParam,
			String redirectToOriginalURLParam, final OTPAuthenticationCompleteCallback callback) {
		synchronized (this) {
			// A new login replaces the pending one, and the earlier login's callback is then never
			// called.
			_pending = callback;
		}
		DefaultOTPWebStrategy.inst.startOTPAuthentication(appContext, finishEndpoint, finishEndpointParam, redirectToOriginalURLParam,
				new OTPAuthenticationCompleteCallback() {
					@Override
					public void onComplete(boolean success) {
						complete(callback, success);
					}
				});
	}

	private void complete(OTPAuthenticationCompleteCallback callback, boolean success) {
		synchronized (this) {
			// Identity check: a callback that was already completed, reset or replaced is dropped.
			if (_pending != callback) {
				return;
			}
			_pending = null;
		}
		// Called outside the lock, so the callback can start another login without blocking.
		callback.onComplete(success);
	}

	/**
	 * Fails the pending login, if any.
	 */
	void reset() {
		OTPAuthenticationCompleteCallback pending;
		synchronized (this) {
			pending = _pending;
		}
		if (pending != null) {
			// If the real completion wins the race, complete finds the callback no longer pending
			// and this reset does nothing.
			complete(pending, false);
		}
	}
}
