/*
 * Drives RequestManager end to end against a local TestServer on an ephemeral port. Each test
 * builds a request and passes it to makeRequest, then blocks on a Result listener until onSuccess
 * or onError fires. The assertions show that TestServer answers with "method path body" as the
 * response body and records every exchange, which server.next() hands back in order. The tests
 * cover success and error routing, route headers and cookies, bundle requests, and end-to-end
 * tracing (BTX output, X-CorrelationID and passport). tearDown terminates the manager before
 * stopping the server.
 */
package com.sap.mobile.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
	private TestServer server;
	private RequestManager manager;

	/**
	 * Listener that records one outcome. Either callback counts the latch down once, and the
	 * fields are volatile so the test thread sees what the manager's worker thread wrote. A status
	 * of -1 means onSuccess never ran.
	 */
	static final class Result implements INetListener {
		private final CountDownLatch done = new CountDownLatch(1);
		volatile int status = -1;
		volatile String body;
		volatile IRequestStateElement error;

		@Override
		public void onSuccess(IRequest req, IResponse res) {
			status = res.getStatusLine().getStatusCode();
			try {
				// A failed read is stored as text, and the latch still counts down, so the
				// assertion shows the failure instead of timing out.
				body = TestServer.read(res.getEntity().getContent());
			} catch (IOException e) {
				body = e.toString();
			}
			done.countDown();
		}

		@Override
		public void onError(IRequest req, IResponse res, IRequestStateElement e) {
			error = e;
			done.countDown();
		}

		/**
		 * Waits at most 10 s and fails with "no callback" instead of hanging when neither callback
		 * fires.
		 */
		Result await() throws InterruptedException {
			assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, and url() builds addresses on that port.
		server = new TestServer(0);
		Logger logger = new Logger();
		manager = new RequestManager(logger, new Preferences(RuntimeEnvironment.getApplication(), logger),
				new ConnectivityParameters(), 1);
	}

	@After
	public void tearDown() {
		manager.terminate();
		server.stop();
	}

	/**
	 * The body is encoded as UTF-8 only when it is given. The headers may be null, as the GET
	 * calls pass. The method returns only after a callback has fired.
	 */
	private Result send(int method, String url, String body, Map<String, String> headers) throws Exception {
		BaseRequest request = new BaseRequest();
		request.setRequestMethod(method);
		request.setRequestUrl(url);
		if (body != null) {
			request.setData(body.getBytes("UTF-8"));
		}
		request.setHeaders(headers);
		Result result = new Result();
		request.setListener(result);
		manager.makeRequest(request);
		return result.await();
	}

	@Test
	public void getAndPostReachOnSuccessWithStatusAndBody() throws Exception {
		Result get = send(IRequest.REQUEST_METHOD_GET, server.url("/app/Items"), null, null);
		assertNull(get.error);
		assertEquals(200, get.status);
		// A GET has no body, so the echo ends in a bare space after the path.
		assertEquals("GET /app/Items ", get.body);
		assertEquals("GET", server.next().method);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Custom", "v1");
		Result post = send(IRequest.REQUEST_METHOD_POST, server.url("/app/Items"), "{\"id\":7}", headers);
		assertEquals(201, post.status);
		assertEquals("POST /app/Items {\"id\":7}", post.body);
		TestServer.Exchange seen = server.next();
		assertEquals("{\"id\":7}", seen.body);
		assertEquals("v1", seen.headers.getFirst("X-Custom"));
		// The request never set X-Request-With, so the manager itself adds it with the value "X".
		assertEquals("X", seen.headers.getFirst("X-Request-With"));
	}

	@Test
	public void notFoundAndRefusedConnectionReachOnError() throws Exception {
		Result missing = send(IRequest.REQUEST_METHOD_GET, server.url("/app/missing"), null, null);
		assertNotNull(missing.error);
		assertEquals(IRequestStateElement.HTTP_ERROR, missing.error.getErrorCode());
		assertEquals(404, missing.error.getHttpStatusCode());

		// freePort gives a port with nothing listening, so the connection is refused. That gives
		// NETWORK_ERROR with the causing exception rather than an HTTP status.
		Result refused = send(IRequest.REQUEST_METHOD_GET, "http://127.0.0.1:" + TestServer.freePort() + "/app/Items",
				null, null);
		assertNotNull(refused.error);
		assertEquals(IRequestStateElement.NETWORK_ERROR, refused.error.getErrorCode());
		assertNotNull(refused.error.getException());
	}

	@Test
	public void routeHeadersAndCookiesAreAppliedToLaterRequests() throws Exception {
		// The route is looked up by the server's root URL, and headers set on it are added to
		// later requests to that server. A header with an empty value is not sent at all.
		SUPRoute route = RouteManager.getRoute(server.url("/"));
		route.setheaders("X-Route", "r1");
		route.setheaders("X-Empty", "");
		route.setheaders("X-Mine", "route");

		// The login call carries no Cookie. The cookie the server hands out in its response must
		// then appear on the next request.
		send(IRequest.REQUEST_METHOD_GET, server.url("/app/login"), null, null);
		TestServer.Exchange login = server.next();
		assertEquals("r1", login.headers.getFirst("X-Route"));
		assertNull(login.headers.getFirst("X-Empty"));
		assertNull(login.headers.getFirst("Cookie"));

		Map<String, String> own = new HashMap<String, String>();
		own.put("X-Mine", "request");
		send(IRequest.REQUEST_METHOD_GET, server.url("/app/Items"), null, own);
		TestServer.Exchange next = server.next();
		assertEquals("SESSION=s1", next.headers.getFirst("Cookie"));
		// a route default never overrides a header the request carries
		assertEquals(1, next.headers.get("X-Mine").size());
		assertEquals("request", next.headers.getFirst("X-Mine"));
	}

	@Test
	public void bundleRequestsAreSentWithoutTracing() throws Exception {
		// Two GETs go in one bundle, each with its own listener. No trace transaction is active
		// here, and both listeners must get their own echoed body.
		BundleRequest bundle = new BundleRequest();
		Result[] results = new Result[2];
		for (int i = 0; i < results.length; i++) {
			BaseRequest request = new BaseRequest();
			request.setRequestUrl(server.url("/app/Items(" + i + ")"));
			results[i] = new Result();
			request.setListener(results[i]);
			bundle.addRequest(request);
		}
		manager.makeRequest(bundle);
		assertEquals("GET /app/Items(0) ", results[0].await().body);
		assertEquals("GET /app/Items(1) ", results[1].await().body);
	}

	@Test
	public void tracedResponseBodyStillReachesTheListener() throws Exception {
		TraceController trace = TraceController.getInstance();
		// While a transaction is recorded, the listener must still receive the full response body.
		trace.startTransactionResult("Body");
		try {
			assertEquals("GET /app/Items ", send(IRequest.REQUEST_METHOD_GET, server.url("/app/Items"), null, null).body);
		} finally {
			// Stopped in finally so the shared TraceController does not carry an open transaction
			// into other tests.
			trace.stopTransactionResult();
		}
	}

	@Test
	public void traceWritesBtxAndAPassportThatDecodes() throws Exception {
		TraceController trace = TraceController.getInstance();
		trace.startTransactionResult("Orders");
		// The root id and Logger.e2eStep are read before the request because the correlation id is
		// built from them. For example, root R and step 3 give "R-3-1" for this single request.
		String root = trace.getRootContextId().getHex();
		int step = Logger.e2eStep;

		BaseRequest request = new BaseRequest();
		request.setRequestUrl(server.url("/app/Items"));
		Result result = new Result();
		request.setListener(result);
		manager.makeRequest(request);
		assertEquals(200, result.await().status);
		trace.stopTransactionResult();

		// The BTX must name the transaction, mark automatic trace collection and contain the
		// request line with the full URL.
		String btx = new String(trace.getTransactionXML(), "UTF-8");
		assertTrue(btx, btx.contains("Orders"));
		assertTrue(btx, btx.contains("autoTraceCollection=\"true\""));
		assertTrue(btx, btx.contains("GET " + server.url("/app/Items") + " HTTP/1.1"));

		TestServer.Exchange seen = server.next();
		assertEquals(root + "-" + step + "-1", seen.headers.getFirst("X-CorrelationID"));
		String passport = request.getPassport();
		// The passport the request carries must decode back to the same root context id and
		// transaction id.
		IPassport decoded = PassportFactory.getPassportFromEncodedPassport(passport);
		assertEquals(root, decoded.getRootContextId().getHex());
		assertEquals(request.getTransId(), decoded.getTransactionId().getHex());
		// hex of either case decodes to the same passport
		DSRPassport lower = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(passport.toLowerCase()));
		assertEquals(root, lower.getRootContextIdHex());
		assertEquals(passport, ConvertHelper.byteArrayToHex(ConvertHelper.hexToByteArray(passport.toLowerCase())));
	}
}
