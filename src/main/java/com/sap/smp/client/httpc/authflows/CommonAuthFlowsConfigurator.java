package com.sap.smp.client.httpc.authflows;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.httpconvauthflows.ComponentVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Configurator that can be used to easily configure common authentication flows. Applications may add as many flows as they need - for example they may
 * add both basic and SAML2 flows.
 */
public final class CommonAuthFlowsConfigurator implements IManagerConfigurator {

	/**
	 * The logger tag and the state-map keys are shared by the filters in this package, so the
	 * stored data and the lookups must use the same strings.
	 */
	static final String LOGGER_ID = "com.sap.smp.authflows"; //$NON-NLS-1$
	static final String BASIC_AUTH_CREDENTIALS = "BASIC_AUTH_CREDENTIALS"; //$NON-NLS-1$
	static final String OAUTH2_STATE = "OAUTH2_STATE";

	private final List<UsernamePasswordProvider> upProviders = new ArrayList<UsernamePasswordProvider>();
	private final List<SAML2ConfigProvider> saml2ConfigProviders = new ArrayList<SAML2ConfigProvider>();
	private final List<OAuth2ConfigProvider> oauth2ConfigProviders = new ArrayList<OAuth2ConfigProvider>();
	private final List<OTPConfigProvider> otpConfigProviders = new ArrayList<OTPConfigProvider>();
	private final Context appContext;

	/**
	 * Creates the configurator.
	 * @param context the application context
	 */
	public CommonAuthFlowsConfigurator(Context context) {
		// Only the application context is kept, so the configurator does not hold on to an
		// Activity.
		appContext = context.getApplicationContext();
		// The version is always logged: through the client logger at INFO when that is enabled,
		// and otherwise, or if getting the logger throws, through android.util.Log.
		boolean versionLogged = false;

		try {
			final ClientLogger logger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);

			if(ClientLogLevel.INFO.isEnabled(logger.getLogLevel())) {
				logger.logInfo(ComponentVersion.getAllInfo());
				versionLogged = true;
			}
		} finally {
			if(!versionLogged) {
				Log.i(LOGGER_ID , ComponentVersion.getAllInfo());
			}
		}
	}

	/**
	 * Configures the manager.
	 * @param manager the manager to configure
	 * @return the manager itself
	 */
	@Override
	public HttpConversationManager configure(HttpConversationManager manager) {
		// The filters share the provider lists by reference, so providers added after configure
		// are still seen by them.
		if(!upProviders.isEmpty()) { //Only add filters if there are configuration providers
			// The basic request and response filters are added as a pair, and the OAuth2 ones
			// likewise; OAuth2ResponseFilter is built without providers.
			manager.addFilter(new BasicAuthRequestFilter(upProviders, appContext));
			manager.addFilter(new BasicAuthResponseFilter(upProviders, appContext));
		}
		if(!saml2ConfigProviders.isEmpty()) { //Only add filters if there are configuration providers
			manager.addFilter(new SAML2ResponseFilter(saml2ConfigProviders, appContext));
		}
		if(!oauth2ConfigProviders.isEmpty()) { //Only add filters if there are configuration providers
			manager.addFilter(new OAuth2RequestFilter(oauth2ConfigProviders, appContext));
			manager.addFilter(new OAuth2ResponseFilter(appContext));
		}
		if(!otpConfigProviders.isEmpty()) { //Only add filters if there are configuration providers
			manager.addFilter(new OTPResponseFilter(otpConfigProviders, appContext));
		}
		return manager;
	}

	/**
	 * Adds support for SAML2 authentication using the given provider.
	 * @param saml2ConfigProvider the provider
	 * @return the configurator itself
	 */
	public CommonAuthFlowsConfigurator supportSaml2AuthUsing(SAML2ConfigProvider saml2ConfigProvider) {
		saml2ConfigProviders.add(saml2ConfigProvider);
		return this;
	}

	/**
	 * Adds support for basic authentication using the given provider.
	 * @param usernamePasswordProvider the provider
	 * @return the configurator itself
	 */
	public CommonAuthFlowsConfigurator supportBasicAuthUsing(UsernamePasswordProvider usernamePasswordProvider) {
		upProviders.add(usernamePasswordProvider);
		return this;
	}

	/**
	 * Adds support for OAuth2 configuration using the given provider.
	 * @param provider the provider
	 * @return the configurator itself
	 */
	public CommonAuthFlowsConfigurator supportOAuth2Using(OAuth2ConfigProvider provider) {
		oauth2ConfigProviders.add(provider);
		return this;
	}

	/**
	 * Adds support for OTP authentication using the given provider.
	 * @param provider the provider
	 * @return the configurator itself
	 */
	public CommonAuthFlowsConfigurator supportOTPUsing(OTPConfigProvider provider) {
		otpConfigProviders.add(provider);
		return this;
	}
}
