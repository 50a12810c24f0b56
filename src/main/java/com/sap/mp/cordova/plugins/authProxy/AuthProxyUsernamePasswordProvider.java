/*
 * Supplies basic-auth credentials when a response carries a challenge, first from the endpoint
 * user and password stored in Logon, and otherwise by asking the user through the shared
 * basic-auth dialog. Upfront credentials are never offered, so credentials are given only after a
 * challenge.
 */
package com.sap.mp.cordova.plugins.authProxy;

import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthProxyUsernamePasswordProvider implements
		UsernamePasswordProvider {

	@Override
	public Object onCredentialsNeededForChallenge(IReceiveEvent aReceiveEvent) {
		UsernamePasswordToken userNameToken = null;
		String username = AuthProxy.getValueFromLogon("VK_ENDPOINT_USER");
		String password = AuthProxy.getValueFromLogon("VK_ENDPOINT_PASSWORD");
		// Both Logon values must be present; if either one is null, the dialog is used instead.
		if (username != null && password != null) {
			userNameToken = new UsernamePasswordToken(username, password);
		} else {
			Map<String, List<String>> headers = aReceiveEvent.getResponseHeaders();
			String realm = getRealmFromHeaders(headers);
			String host = aReceiveEvent.getResponseURL().toString();
			// Callers with the same URL and realm text share one dialog result; a cancelled dialog
			// gives null, and then no token is returned.
			String[] credentials = BasicAuthDialogManager.getInstance().getBasicAuthCredentials(host, realm, null, null);
			if (credentials != null) {
				userNameToken = new UsernamePasswordToken(credentials[0], credentials[1]);
			}
		}

		return userNameToken;
	}

	private String getRealmFromHeaders(Map<String, List<String>> headers) {
		String realm = null;
		Set<String> headerNames = headers.keySet();
		for (Iterator<String> iterator = headerNames.iterator(); iterator.hasNext();) {
			String headerName = iterator.next();
			// The header name is matched case-insensitively, and only the first value of the first
			// matching header is used, as the whole header text rather than a parsed realm.
			if (headerName.equalsIgnoreCase("www-authenticate")) {
				realm = headers.get(headerName).get(0);
				break;
			}
		}
		return realm;
	}

	@Override
	public Object onCredentialsNeededUpfront(ISendEvent anEvent) {
		return null;
	}

}
