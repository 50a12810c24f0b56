/*
 * getStartUrl, called from the base class's onCreate, reads the config from the intent and builds
 * the authorization request, so config is set before any navigation is checked. On the first hit
 * of the redirect URI, onNavigation claims the result. It then either completes with null at once
 * or starts a worker thread for the code exchange. The worker completes the strategy in its
 * finally block and then finishes the activity on the UI thread. The base class's claim makes
 * every path complete the strategy's flow at most once.
 */
package com.sap.smp.client.httpc.authflows;

import android.net.Uri;

import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;
import com.sap.smp.client.httpc.authflows.webstrategies.oauth2.DefaultOAuth2BearerTokenWebFlowStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the OAuth2 authorization code flow for {@link DefaultOAuth2BearerTokenWebFlowStrategy}: loads the
 * authorization endpoint, catches the navigation to the redirect URI, takes the authorization code from it and
 * exchanges it at the token endpoint (off the UI thread) for the access token, which is handed to the strategy;
 * any failure hands over <code>null</code>.
 */
public class OAuth2BearerTokenWebFlowActivity extends AbstractWebFlowActivity {

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private AbstractOAuth2BearerTokenWebFlowConfig config;

	@Override
	String getStartUrl() {
		// The extra is looked up under the package name followed by the strategy's constant.
		config = getIntent().getParcelableExtra(getPackageName() + DefaultOAuth2BearerTokenWebFlowStrategy.EXTRA_BEARERTOKEN_WEBFLOW_CONFIG);
		if (config == null || config.getAuthorizationEndpointUrl() == null) {
			return null;
		}
		String url = withParameter(config.getAuthorizationEndpointUrl(), "response_type", "code"); //$NON-NLS-1$ //$NON-NLS-2$
		url = withParameter(url, "client_id", config.getClientId()); //$NON-NLS-1$
		return withParameter(url, "redirect_uri", config.getRedirectUri()); //$NON-NLS-1$
	}

	@Override
	boolean onNavigation(final String url) {
		// Only the scheme, host, port and path of the redirect URI are compared; any other page
		// loads normally.
		if (config == null || !reaches(url, config.getRedirectUri(), null)) {
			return false;
		}
		// Later hits of the redirect URI, after the result was claimed, still return true, so the
		// page is never loaded.
		if (claim()) {
			final Uri uri = Uri.parse(url);
			final String code = uri.isHierarchical() ? uri.getQueryParameter(config.getAuthorizationCodeParamName()) : null;
			// A redirect without the code parameter, for example one that carries an error
			// instead, completes the flow with null.
			if (code == null) {
				DefaultOAuth2BearerTokenWebFlowStrategy.inst.completeOAuth2Flow(null);
				finish();
			} else {
				// The exchange is network I/O, which must not run on the UI thread where this
				// callback is called.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String token = null;
						try {
							token = requestAccessToken(config, code);
						} catch (final IOException e) {
							token = null;
						} catch (final JSONException e) {
							token = null;
						} finally {
							// Placed in finally so the strategy is completed even when a runtime
							// exception escapes the exchange; finish() is posted to the UI thread,
							// and because the result is already claimed, onDestroy delivers
							// nothing more.
							DefaultOAuth2BearerTokenWebFlowStrategy.inst.completeOAuth2Flow(token);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
					}
				}).start();
			}
		}
		return true;
	}

	@Override
	void deliverFailure() {
		DefaultOAuth2BearerTokenWebFlowStrategy.inst.completeOAuth2Flow(null);
	}

	/**
	 * Exchanges the authorization code at the token endpoint.
	 * @return the access token, or <code>null</code> if the endpoint did not grant one
	 */
	static String requestAccessToken(final AbstractOAuth2BearerTokenWebFlowConfig config, final String code) throws IOException, JSONException {
		// The form-encoded body of the authorization code grant; Uri.encode escapes every
		// character outside the unreserved set, so codes containing '+' or '&' arrive intact.
		final String body = "grant_type=authorization_code&code=" + Uri.encode(code) //$NON-NLS-1$
				+ "&client_id=" + Uri.encode(config.getClientId()) //$NON-NLS-1$
				+ "&redirect_uri=" + Uri.encode(config.getRedirectUri()); //$NON-NLS-1$
		final HttpURLConnection conn = (HttpURLConnection) new URL(config.getTokenEndpointUrl()).openConnection();
		try {
			conn.setRequestMethod("POST"); //$NON-NLS-1$
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
			conn.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			final OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes(UTF_8));
			} finally {
				out.close();
			}
			// Any status other than 200 means no token; the body is not read then, and disconnect
			// still runs in the finally block.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final InputStream in = conn.getInputStream();
			final ByteArrayOutputStream response = new ByteArrayOutputStream();
			try {
				final byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) >= 0) {
					response.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// Throws JSONException when the body is not a JSON object; a missing or empty
			// access_token gives null.
			final String token = new JSONObject(response.toString(UTF_8)).optString("access_token", null); //$NON-NLS-1$
			return token == null || token.length() == 0 ? null : token;
		} finally {
			conn.disconnect();
		}
	}
}
