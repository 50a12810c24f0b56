package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.SAML2AuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.SAML2WebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.SAML2WebStrategyResolver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as both resolver and strategy, so it holds at most one pending SAML2 callback
 * at a time.
 */
public class AuthProxySAMLWebStrategies implements SAML2WebStrategyResolver, SAML2WebStrategy {
	// Callback context used to forward SAML2 authentication requests to the JavaScript side.
	// When it is not set, authentication requests fail immediately.
	private CallbackContext authenticationContext;

	// When we get a authentication request (saml2.web.post) the caller has passed us a callback.
	// This SAML2AuthenticationCompleteCallback is used to communicate the result of the authentication to the caller.
	private SAML2AuthenticationCompleteCallback saml2Callback;

	/**
	 * Drops the JavaScript context and fails any pending authentication, so no caller is left
	 * waiting.
	 */
	public void reset() {
		authenticationContext = null;
		if (saml2Callback != null) {
			saml2Complete(false);						
		}
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.authenticationContext = callbackContext;		
	}
	
	/**
	 * The callback is cleared after it runs, so repeated calls report a result only once.
	 */
	public void saml2Complete(boolean success) {
		if(saml2Callback != null) {
			saml2Callback.onComplete(success);
			saml2Callback = null;
		}
	}
	
	@Override
	public SAML2WebStrategy resolve(String finishEndpoint, String finishEndpointParam) {
		// Every finish endpoint resolves to this same instance.
		return this;
	}

	@Override
	public void startSaml2Authentication(Context aNewContext,
			String finishEndpoint, String finishEndpointParam,
			SAML2AuthenticationCompleteCallback complete) {
		// Stored before the context check so that saml2Complete(false) below can reach the caller.
		saml2Callback = complete;

		if (authenticationContext != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", "saml2.web.post");
				json.put("finishEndpoint", finishEndpoint);
				json.put("finishEndpointParam", finishEndpointParam);
			} catch (JSONException e) {
				saml2Complete(false);
				return;
			}

			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			// Keeping the callback lets later challenges and results travel over the same
			// JavaScript callback.
			result.setKeepCallback(true);
			authenticationContext.sendPluginResult(result);
		} else {
			saml2Complete(false);						
		}
	}
}
