package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;

/**
 * Supplies the SAML2 settings that apply to a response.
 */
public interface SAML2ConfigProvider {

	/**
	 * @param event the response to check for a SAML2 challenge
	 * @return the settings, or <code>null</code> if this provider has none for the response
	 */
	SAML2Config onSAML2Challenge(IReceiveEvent event);
}
