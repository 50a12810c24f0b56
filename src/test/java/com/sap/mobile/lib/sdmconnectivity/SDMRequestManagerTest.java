/*
 * Exercises SDMRequestManager with the socket-based connection handler against an in-process
 * MobilePlatformServer that knows one user, one application and its theme.css bundle. Each test
 * calls send, which fixes an Atom content type and returns a Result whose latch fires on either
 * callback, and then awaits it for up to 15 s. The tests cover GET and POST success, an
 * unreachable host, HTTP errors, a refused login that resets the queue, a relative redirect, and a
 * handler class that cannot be loaded. Error codes are checked as plain numbers: 1 for a 404, 3
 * for an unreachable host, 4 for a 401 and 5 for an unloadable handler.
 */
package com.sap.mobile.lib.sdmconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SDMRequestManagerTest {
	private MobilePlatformServer server;
	private SDMPreferences preferences;
	private SDMConnectivityParameters parameters;
	private SDMRequestManager manager;

	/**
	 * Records either outcome. The fields are volatile because the callbacks run on the manager's
	 * thread. status stays -1 unless onSuccess ran, and errorResponse is whatever onError was
	 * given, which may be null.
	 */
	static final class Result implements ISDMNetListener {
		private final CountDownLatch done = new CountDownLatch(1);
		volatile int status = -1;
		volatile String body;
		volatile ISDMResponse errorResponse;
		volatile ISDMRequestStateElement error;

		@Override
		public void onSuccess(ISDMRequest request, ISDMResponse response) {
			status = response.getStatusLine().getStatusCode();
			try {
				InputStream in = response.getEntity().getContent();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Copies the stream one byte at a time until read returns -1. A null content
				// stream leaves the body empty.
				for (int b; in != null && (b = in.read()) >= 0; ) out.write(b);
				body = out.toString("UTF-8");
			} catch (Exception e) {
				// Any failure becomes the body text, and the latch still counts down.
				body = e.toString();
			}
			done.countDown();
		}

		@Override
		public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement state) {
			errorResponse = response;
			error = state;
			done.countDown();
		}

		Result await() throws InterruptedException {
			assertTrue("no callback", done.await(15, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new MobilePlatformServer();
		server.addUser("anna", "secret");
		server.addApplication("app1");
		server.putBundle("app1", "theme.css", "body{}".getBytes(StandardCharsets.UTF_8));
		preferences = new SDMPreferences(RuntimeEnvironment.getApplication(), new SDMLogger());
		// The manager picks its connection handler by this class name. Two tests later replace it
		// with a name that cannot be loaded.
		preferences.setStringPreference(ISDMPreferences.SDM_CONNECTIVITY_HANDLER_CLASS_NAME,
				"com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		parameters = new SDMConnectivityParameters();
		// The trailing slash is part of the base url, and relative request urls are resolved
		// against its host.
		parameters.setBaseUrl(server.url() + "/");
		parameters.setUserName("anna");
		parameters.setUserPassword("secret");
		// The same parameters object is changed by later tests after construction. The password
		// test relies on the next request seeing the new value.
		manager = new SDMRequestManager(new SDMLogger(), preferences, parameters, 1);
	}

	@After
	public void tearDown() {
		manager.terminate();
		server.close();
	}

	/**
	 * The method is passed as a bare int: the tests use 1 for GET and 2 for POST. This does not
	 * wait; callers chain await.
	 */
	private Result send(String url, int method, byte[] data) {
		Result result = new Result();
		SDMBaseRequest request = new SDMBaseRequest();
		request.setRequestUrl(url);
		request.setRequestMethod(method);
		request.setData(data);
		request.setHeaders(Collections.singletonMap("Content-Type", "application/atom+xml"));
		request.setListener(result);
		manager.makeRequest(request);
		return result;
	}

	@Test
	public void getAndPostReachTheServerAndTheListenerGetsTheResponses() throws Exception {
		Result get = send(server.url() + "/bundles/app1/theme.css", 1, null).await();
		assertNull(get.error);
		assertEquals(200, get.status);
		assertEquals("body{}", get.body);

		// An Atom entry with a DeviceType property. Posting it to Connections creates one entry in
		// server.connections, and the response echoes the property.
		String entry = "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"" + MobilePlatformServer.DATA_NS
				+ "\" xmlns:m=\"" + MobilePlatformServer.META_NS + "\"><content type=\"application/xml\">"
				+ "<m:properties><d:DeviceType>Android</d:DeviceType></m:properties></content></entry>";
		Result post = send(server.url() + "/odata/applications/v1/app1/Connections", 2,
				entry.getBytes(StandardCharsets.UTF_8)).await();
		assertNull(post.error);
		assertEquals(201, post.status);
		assertTrue(post.body, post.body.contains("<d:DeviceType>Android</d:DeviceType>"));
		assertEquals(1, server.connections.size());
		// The backend language goes on every url, the SDM headers on every request.
		MobilePlatformServer.Request last = server.requests.get(server.requests.size() - 1);
		assertEquals("/odata/applications/v1/app1/Connections?sap-language=en", last.path);
		assertEquals("APP.1.0.0.0", last.header("X-SAP-applicationId"));
		assertEquals("X", last.header("X-Request-With"));
	}

	@Test
	public void unreachableHostReachesTheErrorCallback() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		Result result = send("http://127.0.0.1:" + closedPort + "/x", 1, null).await();
		assertEquals(-1, result.status);
		assertNotNull(result.error);
		assertEquals(3, result.error.getErrorCode());
		assertNotNull(result.error.getException());
		// No response exists when the connection fails, so the listener is given null.
		assertNull(result.errorResponse);
	}

	@Test
	public void httpErrorsReachTheErrorCallbackWithTheResponse() throws Exception {
		// A relative url is resolved against the base url's host.
		Result missing = send("/bundles/app1/missing.css", 1, null).await();
		assertEquals(1, missing.error.getErrorCode());
		assertEquals(404, missing.error.getHttpStatusCode());
		assertEquals(404, missing.errorResponse.getStatusLine().getStatusCode());

		// A wrong password makes the server answer 401, which must arrive as code 4 together with
		// the response.
		parameters.setUserPassword("wrong");
		Result denied = send(server.url() + "/bundles/app1/theme.css", 1, null).await();
		assertEquals(4, denied.error.getErrorCode());
		assertEquals(401, denied.errorResponse.getStatusLine().getStatusCode());
		// A refused login terminates the manager: nothing stays queued, and the next request starts anew.
		assertEquals(0, manager.getQueueSize());
		// With the right password restored, a fresh request succeeds on the same manager.
		parameters.setUserPassword("secret");
		assertEquals(200, send(server.url() + "/bundles/app1/theme.css", 1, null).await().status);
	}

	@Test
	public void aTemporaryRedirectIsFollowedToItsRelativeLocation() throws Exception {
		// A second server answers every path with 307 and a relative Location. A length of -1
		// means no response body.
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/", ex -> {
			ex.getResponseHeaders().add("Location", "/bundles/app1/theme.css");
			ex.sendResponseHeaders(307, -1);
			ex.close();
		});
		moved.start();
		try {
			// Automatic redirects are off in the parameters, yet the 200 and the bundle body must
			// still arrive. The relative Location is resolved against the base url, which points
			// at server, not at moved.
			parameters.setAutoRedirectEnabled(false);
			// A base url without a path still gives the host for the relative location.
			parameters.setBaseUrl(server.url());
			Result result = send("http://127.0.0.1:" + moved.getAddress().getPort() + "/old.css", 1, null).await();
			assertNull(result.error);
			assertEquals(200, result.status);
			assertEquals("body{}", result.body);
		} finally {
			// Stopped with no delay in finally so the port is freed even when an assertion fails.
			moved.stop(0);
		}
	}

	@Test
	public void aHandlerClassThatCanNotBeLoadedFailsTheRequest() throws Exception {
		// An unloadable handler fails the request with code 5, and the exception message names the
		// class. No request reaches the server and the queue is left empty.
		preferences.setStringPreference(ISDMPreferences.SDM_CONNECTIVITY_HANDLER_CLASS_NAME, "no.such.Handler");
		Result result = send(server.url() + "/bundles/app1/theme.css", 1, null).await();
		assertEquals(5, result.error.getErrorCode());
		assertTrue(result.error.getException().getMessage().contains("no.such.Handler"));
		assertEquals(0, manager.getQueueSize());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void aHandlerClassThatCanNotBeLoadedFailsEveryRequestNotOnlyTheFirst() throws Exception {
		preferences.setStringPreference(ISDMPreferences.SDM_CONNECTIVITY_HANDLER_CLASS_NAME, "no.such.Handler");
		assertEquals(5, send(server.url() + "/bundles/app1/theme.css", 1, null).await().error.getErrorCode());
		assertEquals(5, send(server.url() + "/bundles/app1/theme.css", 1, null).await().error.getErrorCode());
		assertEquals(0, manager.getQueueSize());
	}
}
