/*
 * Wraps the sendRequest2 JSON options. Each getter reads its key from the stored object at call
 * time, so later changes to the passed JSONObject are seen, and defaults are applied only when a
 * value is read.
 */
package com.sap.mp.cordova.plugins.authProxy;

import org.json.JSONObject;

/**
 * The authentication configuration of a sendRequest2 call, read from its JSON object:
 * <pre>
 * { "certSource": { "Source": "FILE" | "SYSTEM" | "LOGON" | "ALL_PURPOSE", ... },
 *   "handleChallenges": true,
 *   "followRedirects": true,
 *   "saml2.web.post.authchallengeheader.name": "com.sap.cloud.security.login",
 *   "saml2.web.post.finish.endpoint.uri": "https://host/finish",
 *   "saml2.web.post.finish.endpoint.redirectparam": "finishEndpointParam" }
 * </pre>
 * The SAML keys are the ones Logon's SAML settings use (AuthProxySAML2ConfigProvider). A null
 * object, or a missing key, gives the defaults: no certificate source, challenges handled,
 * redirects followed and no SAML.
 */
public class AuthConfiguration {

	static final String CERT_SOURCE = "certSource";
	static final String HANDLE_CHALLENGES = "handleChallenges";
	static final String FOLLOW_REDIRECTS = "followRedirects";
	static final String SAML_AUTH_CHALLENGE_HEADER = "saml2.web.post.authchallengeheader.name";
	static final String SAML_FINISH_ENDPOINT = "saml2.web.post.finish.endpoint.uri";
	static final String SAML_REDIRECT_PARAM = "saml2.web.post.finish.endpoint.redirectparam";

	private final JSONObject _config;

	public AuthConfiguration(JSONObject config) {
		// Replacing null with an empty object lets every getter run without a null check and fall
		// back to its default.
		_config = config != null ? config : new JSONObject();
	}

	/**
	 * @return the certificate source object, or null when none is configured
	 * @throws AuthProxyException -2 when certSource is present but not an object
	 */
	CertSource getCertSource() throws AuthProxyException {
		// isNull is true both for a missing key and for an explicit JSON null, and either one
		// means no certificate source.
		if (_config.isNull(CERT_SOURCE)) {
			return null;
		}
		// optJSONObject gives null for any value that is not an object, so for example
		// "certSource": "FILE" fails with -2 instead of being ignored.
		JSONObject certSource = _config.optJSONObject(CERT_SOURCE);
		if (certSource == null) {
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", CERT_SOURCE));
		}
		return CertSource.create(certSource);
	}

	boolean getHandleChallenges() {
		// A missing key, or a value optBoolean cannot read as a boolean, gives true.
		return _config.optBoolean(HANDLE_CHALLENGES, true);
	}

	boolean getFollowRedirects() {
		return _config.optBoolean(FOLLOW_REDIRECTS, true);
	}

	/**
	 * The response header whose presence means the server asks for a SAML login. Matched case
	 * sensitively against the response header names.
	 */
	String getSAMLAuthChallengeHeader() {
		return optString(SAML_AUTH_CHALLENGE_HEADER);
	}

	/**
	 * The SAML finish endpoint opened in the web view to log on.
	 */
	String getEndpoint() {
		return optString(SAML_FINISH_ENDPOINT);
	}

	/**
	 * The query parameter the finish endpoint redirects with once the login is done.
	 */
	String getRedirectParam() {
		return optString(SAML_REDIRECT_PARAM);
	}

	private String optString(String key) {
		// The isNull guard makes a missing key or a JSON null return null rather than optString's
		// fallback text, so callers can test for absence. Other non-string values come back in
		// their string form.
		return _config.isNull(key) ? null : _config.optString(key);
	}
}
