/*
 * Drives each authentication flow of CommonAuthFlowsConfigurator end to end against a LocalServer.
 * A Recorder captures how each conversation ends, and seen logs what the server received. Basic
 * authentication and the declined OAuth2 token need no user interaction. For SAML2, OTP and the
 * OAuth2 web flow the test plays the browser: it waits for the login activity, reads the URL its
 * web view loaded, and follows the server's redirects with HttpURLConnection. It then hands the
 * final URL to the web view client, after which the conversation restarts.
 */
package com.sap.smp.client.httpc.authflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.LocalServer;
import com.sap.smp.client.httpc.Recorder;
import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AccessTokenProxy;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2Config;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthFlowsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private LocalServer server;
	/**
	 * Handlers run on the server's pool threads while the test thread reads this list, hence the
	 * synchronized wrapper. Entries appear in the order the requests arrived.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		// App starts earlier in this process registered the AuthProxy plug-in's SAML2 strategy resolver, which takes every flow.
		java.lang.reflect.Field resolvers = com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies.class.getDeclaredField("saml2Resolvers");
		// The reflective read works whatever the field's declared access. The cleared list belongs
		// to the WebStrategies.inst singleton, so the change lasts for the rest of the process.
		resolvers.setAccessible(true);
		((List<?>) resolvers.get(com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies.inst)).clear();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static String cookie(HttpExchange exchange) {
		// A missing Cookie header becomes the string "null", so callers can use contains without a
		// null check.
		return String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
	}

	// ---- basic authentication

	private final class Credentials implements UsernamePasswordProvider {
		private final String password;
		private final List<Integer> challenges = new ArrayList<Integer>();

		private Credentials(String password) {
			this.password = password;
		}

		@Override
		public Object onCredentialsNeededUpfront(ISendEvent event) {
			// Returning null sends the first request without credentials, which is why the
			// server's first entry in seen is "null".
			return null;
		}

		@Override
		public Object onCredentialsNeededForChallenge(IReceiveEvent event) {
			challenges.add(event.getResponseStatusCode());
			// A null password makes the provider decline, which ends the flow with a cancellation.
			return password == null ? null : new UsernamePasswordToken("user", password);
		}
	}

	private void serveBasic() {
		server.handle("/basic", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				seen.add(String.valueOf(auth));
				// A strict decoder: the standard alphabet and no line break.
				if (auth != null && new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), "UTF-8").equals("user:s3cr3t?>")) {
					LocalServer.send(exchange, 200, "welcome");
				} else {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"x\"");
					LocalServer.send(exchange, 401, "who?");
				}
			}
		});
	}

	@Test
	public void basicChallengeAsksTheProviderAndRestartsWithCredentials() throws Exception {
		serveBasic();
		Credentials provider = new Credentials("s3cr3t?>");
		HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportBasicAuthUsing(provider)
				.configure(new HttpConversationManager(context));
		// Trace: the first request has no Authorization header and gets 401, and the provider is
		// asked once. The restarted request with credentials gets 200, so seen holds two headers
		// and events only the final response.
		Recorder r = new Recorder().run(manager.create(server.url("/basic")));
		assertEquals("[response 200, completion]", r.events.toString());
		assertEquals("welcome", r.text);
		assertEquals("[401]", provider.challenges.toString());
		assertEquals("[null, Basic dXNlcjpzM2NyM3Q/Pg==]", seen.toString());
	}

	@Test
	public void basicProviderGivingUpEndsTheFlowWith401() throws Exception {
		serveBasic();
		Credentials provider = new Credentials(null);
		HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportBasicAuthUsing(provider)
				.configure(new HttpConversationManager(context));
		Recorder r = new Recorder().run(manager.create(server.url("/basic")));
		assertEquals("[responseFilter, completion]", r.events.toString());
		// The 401 ends as a response filter cancellation instead of a response. Its
		// BasicAuthCancellation result has wasChallenge set.
		assertTrue(((BasicAuthCancellation) r.cancellation).wasChallenge);
		assertEquals("[401]", provider.challenges.toString());
	}

	// ---- the browser side of the web flows

	/** Waits for the activity the strategy starts from the conversation's thread and creates it. */
	private static <T extends Activity> T startedActivity(Class<T> type) throws InterruptedException {
		// 400 polls 25 ms apart give the strategy about ten seconds to post its intent.
		for (int i = 0; i < 400; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				assertEquals(type.getName(), intent.getComponent().getClassName());
				// setup runs the activity through create, start and resume, so its web view exists
				// when the caller reads it.
				return Robolectric.buildActivity(type, intent).setup().get();
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no activity started");
	}

	private static ShadowWebView webView(Activity activity) {
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	/** Loads a page as the web view would (cookies go to the shared store) and returns its redirect target. */
	private static String follow(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, conn.getResponseCode());
			return new URL(new URL(url), conn.getHeaderField("Location")).toExternalForm();
		} finally {
			conn.disconnect();
		}
	}

	private static void navigate(Activity activity, String url) {
		ShadowWebView web = webView(activity);
		// The web view client is expected to intercept this URL, returning true, instead of
		// letting the page load.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), url));
	}

	// ---- SAML2

	private HttpConversationManager saml2Manager() {
		// Until the SAML=ok cookie is present, the data URL answers 200 with a login page and a
		// com.sap.cloud.security.login header. The challenge is therefore signalled by that header
		// and not by the status.
		server.handle("/saml/data", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (cookie(exchange).contains("SAML=ok")) {
					LocalServer.send(exchange, 200, "data");
				} else {
					exchange.getResponseHeaders().add("com.sap.cloud.security.login", "login-request");
					LocalServer.send(exchange, 200, "<html>login</html>");
				}
			}
		});
		server.handle("/saml/finish", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalServer.redirect(exchange, 302, "/idp/login");
			}
		});
		server.handle("/idp/login", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The identity provider sets the session cookie and sends the browser back to the
				// finish endpoint, now with finishEndpointParam.
				exchange.getResponseHeaders().add("Set-Cookie", "SAML=ok; Path=/");
				LocalServer.redirect(exchange, 302, "/saml/finish?finishEndpointParam=1");
			}
		});
		return new CommonAuthFlowsConfigurator(context).supportSaml2AuthUsing(new SAML2ConfigProvider() {
			@Override
			public SAML2Config onSAML2Challenge(IReceiveEvent event) {
				return new SAML2Config("com.sap.cloud.security.login", "/saml/finish", "finishEndpointParam");
			}
		}).configure(new HttpConversationManager(context));
	}

	@Test
	public void saml2ChallengeRunsTheLoginActivityAndRestartsWithTheSessionCookie() throws Exception {
		Recorder r = new Recorder();
		// The conversation is started without run, because run would block, and the test must
		// drive the login activity before awaiting.
		saml2Manager().create(server.url("/saml/data")).setResponseListener(r).setFlowListener(r).start();
		SAML2AuthActivity activity = startedActivity(SAML2AuthActivity.class);
		String start = webView(activity).getLastLoadedUrl();
		assertEquals(server.url("/saml/finish").toExternalForm(), start);
		String idp = follow(start);
		String back = follow(idp);
		// Trace: /saml/finish redirects to /idp/login, which sets SAML=ok and redirects to
		// /saml/finish?finishEndpointParam=1. That last URL goes to the web view client, and the
		// restarted request to /saml/data, now carrying the cookie, answers "data".
		navigate(activity, back);
		r.await();
		assertEquals("[response 200, completion]", r.events.toString());
		assertEquals("data", r.text);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saml2LoginLeftWithBackCancelsTheConversation() throws Exception {
		Recorder r = new Recorder();
		saml2Manager().create(server.url("/saml/data")).setResponseListener(r).setFlowListener(r).start();
		SAML2AuthActivity activity = startedActivity(SAML2AuthActivity.class);
		// A page that is not the finish endpoint does not end the flow.
		assertTrue(!webView(activity).getWebViewClient().shouldOverrideUrlLoading(null, server.url("/idp/login").toExternalForm()));
		// Leaving the activity with back cancels the flow. The cancellation result is the
		// SAML2Config the provider returned.
		activity.onBackPressed();
		r.await();
		assertEquals("[responseFilter, completion]", r.events.toString());
		assertTrue(r.cancellation instanceof SAML2Config);
	}

	// ---- OTP

	@Test
	public void otpChallengeRunsTheLoginActivityAndRestartsAfterTheFinishEndpoint() throws Exception {
		server.handle("/otp/data", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (cookie(exchange).contains("OTP=ok")) {
					LocalServer.send(exchange, 200, "otp data");
				} else {
					// A 401 with x-otp-challenge is the OTP challenge. The provider below names
					// the header in different case, so this test also needs the header matched
					// regardless of case.
					exchange.getResponseHeaders().add("x-otp-challenge", "1");
					LocalServer.send(exchange, 401, "otp needed");
				}
			}
		});
		server.handle("/otp/finish", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The finish endpoint forwards its orig parameter to the login page, encoded so
				// the full URL survives as one query value.
				String orig = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("orig");
				LocalServer.redirect(exchange, 302, "/otp/login?orig=" + Uri.encode(orig));
			}
		});
		server.handle("/otp/login", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("Set-Cookie", "OTP=ok; Path=/");
				// orig is a URL without a query, so appending "?done=1" gives a well-formed URL.
				LocalServer.redirect(exchange, 302, Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("orig") + "?done=1");
			}
		});
		HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportOTPUsing(new OTPConfigProvider() {
			@Override
			public OTPConfig onOTPChallenge(IReceiveEvent event) {
				return new OTPConfig("X-OTP-Challenge", "/otp/finish", "done", "orig");
			}
		}).configure(new HttpConversationManager(context));
		// Configuring OTP is expected to register its response filter on the manager.
		assertTrue(manager.hasResponseFilter(FilterDescriptors.OTP_RESPF));
		Recorder r = new Recorder();
		manager.create(server.url("/otp/data")).setResponseListener(r).setFlowListener(r).start();
		OTPAuthActivity activity = startedActivity(OTPAuthActivity.class);
		String finish = server.url("/otp/finish").toExternalForm();
		String start = webView(activity).getLastLoadedUrl();
		assertEquals(finish, Uri.parse(start).getQueryParameter("orig"));
		// Trace: the two redirects pass through the finish handler and then the login handler,
		// which sets OTP=ok. They end at the finish URL with ?done=1, which goes to the web view
		// client. The restarted data request then carries the cookie and gets "otp data".
		navigate(activity, follow(follow(start)));
		r.await();
		assertEquals("[response 200, completion]", r.events.toString());
		assertEquals("otp data", r.text);
	}

	// ---- OAuth2

	private static final String REDIRECT_URI = "tr.valrizo.fiori://oauth2";

	private final class OAuth2Provider extends AbstractOAuth2BearerTokenWebFlowConfig implements OAuth2ConfigProvider {
		/**
		 * A null token makes provideAccessToken return null, and the flow then runs the web login.
		 * Any other value is sent as the bearer token as is.
		 */
		private final String fixedToken;

		private OAuth2Provider(String fixedToken) {
			this.fixedToken = fixedToken;
		}

		@Override
		public OAuth2AccessTokenProxy provideAccessToken(ISendEvent request) {
			return fixedToken == null ? null : new OAuth2AccessTokenProxy() {
				@Override
				public String getAccessToken() {
					return fixedToken;
				}
			};
		}

		@Override
		public OAuth2Config provideConfiguration(ISendEvent request) {
			return this;
		}

		@Override
		public Object isAcceptedResponse(IReceiveEvent response, String token) {
			// A non-null result declines the response and becomes the cancellation's object. For
			// example, a 403 with token "stale" gives "expired stale", while null accepts the
			// response.
			return response.getResponseStatusCode() == 403 ? "expired " + token : null;
		}

		private String url(String path) {
			try {
				return server.url(path).toExternalForm();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getAuthorizationEndpointUrl() {
			return url("/oauth/authorize");
		}

		@Override
		public String getRedirectUri() {
			return REDIRECT_URI;
		}

		@Override
		public String getAuthorizationCodeParamName() {
			return "code";
		}

		@Override
		public String getTokenEndpointUrl() {
			return url("/oauth/token");
		}

		@Override
		public String getClientId() {
			return "cid";
		}
	}

	private final HttpHandler bearerProtected = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			seen.add(auth);
			// Only the token that the token endpoint issues is accepted. Any other header,
			// including "null" when it is absent, gets 403, which isAcceptedResponse declines.
			if (auth.equals("Bearer t0ken")) {
				LocalServer.send(exchange, 200, "protected");
			} else {
				LocalServer.send(exchange, 403, "forbidden");
			}
		}
	};

	@Test
	public void oauth2WebFlowExchangesTheCodeAndSendsTheBearerToken() throws Exception {
		server.handle("/oauth/data", bearerProtected);
		server.handle("/oauth/authorize", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Uri uri = Uri.parse(exchange.getRequestURI().toString());
				seen.add(uri.getQueryParameter("response_type") + " " + uri.getQueryParameter("client_id") + " " + uri.getQueryParameter("redirect_uri"));
				LocalServer.redirect(exchange, 302, REDIRECT_URI + "?code=c0de");
			}
		});
		server.handle("/oauth/token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String form = LocalServer.body(exchange);
				seen.add(form);
				// The form must be an authorization code grant for the code issued above. The JSON
				// reply supplies the bearer token that the data handler accepts.
				if (form.contains("grant_type=authorization_code") && form.contains("code=c0de")) {
					LocalServer.send(exchange, 200, "application/json", "{\"access_token\":\"t0ken\",\"token_type\":\"bearer\"}".getBytes("UTF-8"));
				} else {
					LocalServer.send(exchange, 400, "bad grant");
				}
			}
		});
		HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportOAuth2Using(new OAuth2Provider(null))
				.configure(new HttpConversationManager(context));
		Recorder r = new Recorder();
		manager.create(server.url("/oauth/data")).setResponseListener(r).setFlowListener(r).start();
		OAuth2BearerTokenWebFlowActivity activity = startedActivity(OAuth2BearerTokenWebFlowActivity.class);
		String start = webView(activity).getLastLoadedUrl();
		assertTrue(start, start.startsWith(server.url("/oauth/authorize?").toExternalForm()));
		// getHeaderField connects with redirects followed by default, but HttpURLConnection does
		// not follow a redirect to another scheme. The 302's Location to REDIRECT_URI therefore
		// stays readable.
		String redirect = new URL(start).openConnection().getHeaderField("Location");
		assertNotNull(redirect);
		navigate(activity, redirect);
		r.await();
		assertEquals("[response 200, completion]", r.events.toString());
		assertEquals("protected", r.text);
		// seen holds, in order, the authorization parameters, the token form with redirect_uri
		// percent-encoded, and the Bearer header. No data request reached the server before the
		// token existed.
		assertEquals("[code cid " + REDIRECT_URI + ", grant_type=authorization_code&code=c0de&client_id=cid&redirect_uri=tr.valrizo.fiori%3A%2F%2Foauth2, Bearer t0ken]",
				seen.toString());
	}

	@Test
	public void oauth2ProviderDecliningTheResponseCancelsTheConversation() throws Exception {
		server.handle("/oauth/data", bearerProtected);
		HttpConversationManager manager = new CommonAuthFlowsConfigurator(context).supportOAuth2Using(new OAuth2Provider("stale"))
				.configure(new HttpConversationManager(context));
		// With "stale" as a fixed token no web login happens. The single request gets 403, the
		// provider declines it, and the conversation ends with a response filter cancellation.
		Recorder r = new Recorder().run(manager.create(server.url("/oauth/data")));
		assertEquals("[responseFilter, completion]", r.events.toString());
		assertEquals("expired stale", ((OAuth2DeclinedResponseCancellation) r.cancellation).object);
		assertEquals("[Bearer stale]", seen.toString());
	}
}
