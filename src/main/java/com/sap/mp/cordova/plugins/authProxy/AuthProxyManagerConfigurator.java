/*
 * Registers the Basic and SAML2 flows through CommonAuthFlowsConfigurator, then adds Logon's key
 * manager when AuthProxy is running and has one, and returns what configuredBy(this) gives.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.content.Context;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;

import javax.net.ssl.X509KeyManager;

/**
 * Configures an HttpConversationManager to authenticate the way AuthProxy does: Basic challenges
 * are answered with Logon's endpoint credentials (or the credential dialog), SAML2 challenges with
 * Logon's SAML settings through the web strategies, and Logon's client certificate is offered
 * when there is one. Used by the plugins that upload with httpc (Logger, Usage).
 */
public class AuthProxyManagerConfigurator implements IManagerConfigurator {

	private final Context _context;

	public AuthProxyManagerConfigurator(Context ctx) {
		_context = ctx;
	}

	@Override
	public HttpConversationManager configure(HttpConversationManager manager) {
		// New providers are created on every configure call, and the flows are registered before
		// any key manager is added.
		new CommonAuthFlowsConfigurator(_context)
				.supportBasicAuthUsing(new AuthProxyUsernamePasswordProvider())
				.supportSaml2AuthUsing(new AuthProxySAML2ConfigProvider())
				.configure(manager);

		// Only when the AuthProxy plugin was started; getLogonKeyManager logs through its logger.
		if (AuthProxy.clientLogger != null) {
			X509KeyManager logonKeyManager = AuthProxy.getLogonKeyManager();
			// A null key manager means there is no Logon certificate, and no key manager is added.
			if (logonKeyManager != null) {
				manager.addKeyManager(logonKeyManager);
			}
		}
		// The caller gets the result of configuredBy, not the argument.
		return manager.configuredBy(this);
	}
}
