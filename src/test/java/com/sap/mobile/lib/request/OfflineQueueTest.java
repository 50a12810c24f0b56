/*
 * Checks RequestManager's offline queue and route persistence. While the server is down, modifying
 * requests are stored in DBWrapper tables, one per service root, with a status string, and they
 * are replayed with their route headers once a server answers again on the same port. DBWrapper is
 * also driven directly: it needs offline mode, and the test checks which rows readRequests returns
 * and how reading changes their status. A last test checks that SUPRoute headers and cookies
 * survive a round trip through the ROUTE_MANAGER table. isOffline and iNetListener are static
 * fields of RequestManager, so they are written by reflection and reset after each test.
 */
package com.sap.mobile.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.Logger;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
	private Context ctx;
	private Logger logger;
	private TestServer server;
	private RequestManager manager;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		logger = new Logger();
	}

	@After
	public void tearDown() throws Exception {
		// Only the first test creates a manager and a server, so both may still be null here.
		if (manager != null) {
			manager.terminate();
		}
		if (server != null) {
			server.stop();
		}
		// offline mode is process-wide; leave the next test online
		setStatic("isOffline", false);
		setStatic("iNetListener", null);
	}

	/**
	 * Writes a private static field of RequestManager by name; if the field is renamed, this fails
	 * with NoSuchFieldException.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field f = RequestManager.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A condition that cannot read yet is not met yet: the worker creates a queue's table with its first request. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times with 50 ms sleeps, about 10 s. A PersistenceException counts as
		// "not yet" only inside the loop; the final unguarded check lets it propagate and fail the
		// test.
		for (int i = 0; i < 200; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (PersistenceException notYet) {
			}
			Thread.sleep(50);
		}
		assertTrue("condition not reached", condition.call());
	}

	@Test
	public void modifyingRequestsQueuedWhileServerIsDownAreAllReplayedWithTheirRoute() throws Exception {
		// Port 0 picks a free port, which is kept so the restarted server binds the same one and
		// the queued URLs still reach it.
		server = new TestServer(0);
		int port = server.port;
		// The route header is set before the manager exists, and it must still reach the replayed
		// POST after the in-memory routes are cleared.
		RouteManager.getRoute(server.url("/")).setheaders("X-Route", "kept");
		manager = new RequestManager(logger, new Preferences(ctx, logger), new ConnectivityParameters(), 1);
		RequestManagerTest.Result offline = new RequestManagerTest.Result();
		// The manager-level listener receives the outcome of the replayed POST, which is asserted
		// as 201 below.
		manager.setListener(offline);

		// an offline-mode send stores the routes
		BaseRequest get = new BaseRequest();
		get.setRequestUrl(server.url("/app/Items"));
		RequestManagerTest.Result got = new RequestManagerTest.Result();
		get.setListener(got);
		manager.makeRequest(get);
		assertEquals(200, got.await().status);
		final PersistenceManagerImpl pm = new PersistenceManagerImpl(ctx, logger);
		// The route row is polled for rather than read once, because it may not be written yet
		// when the GET's callback has fired.
		waitFor(() -> !pm.getEntry(new RouteManagerSchema(), null).isEmpty());
		// Consumes the recorded GET, so that the later next() calls on the restarted server see
		// only replayed requests.
		server.next();
		server.stop();

		BaseRequest post = new BaseRequest();
		post.setRequestMethod(IRequest.REQUEST_METHOD_POST);
		post.setRequestUrl(server.url("/app/Items"));
		post.setData("{\"id\":9}".getBytes("UTF-8"));
		manager.makeRequest(post);
		final String table = "[" + server.url("/app") + "]";
		// The POST to the stopped server ends up as exactly one NOT_PROCESSED row.
		waitFor(() -> pm.getEntry(new RequestSchema(table, null, "NOT_PROCESSED", null), null).size() == 1);
		// a PUT the handler had taken when the process stopped stays PROCESSING
		BaseRequest put = new BaseRequest();
		put.setRequestMethod(IRequest.REQUEST_METHOD_PUT);
		put.setRequestUrl(server.url("/app/Items(9)"));
		put.setData("{\"id\":10}".getBytes("UTF-8"));
		// A blob id is required; without one, persistRequest stores nothing, as the second test
		// shows.
		put.setBlobId("put1");
		new DBWrapper(logger, ctx, server.url("/app")).persistRequest(new SerializableOfflineObject(put,
				new HashMap<String, Object>(), new ConnectivityParameters()));
		assertEquals(1, pm.getEntry(new RequestSchema(table, null, "PROCESSING", null), null).size());

		// restart: routes only in the store, server back up
		RouteManager.getAllRoutes().clear();
		server = new TestServer(port);
		// No request is sent after the restart; the test expects the queue to replay by itself
		// once the listener is set again.
		manager.setListener(offline);

		// The POST from the NOT_PROCESSED row arrives first and the PUT from the PROCESSING row
		// second, so both statuses are replayed.
		TestServer.Exchange replayed = server.next();
		assertNotNull("not replayed", replayed);
		assertEquals("POST", replayed.method);
		assertEquals("{\"id\":9}", replayed.body);
		assertEquals("kept", replayed.headers.getFirst("X-Route"));
		assertEquals(201, offline.await().status);
		replayed = server.next();
		assertNotNull("PUT not replayed", replayed);
		assertEquals("PUT /app/Items(9) {\"id\":10}", replayed.method + " " + replayed.path + " " + replayed.body);
		// After replay, both rows are removed from the queue table.
		waitFor(() -> pm.getEntry(new RequestSchema(table, null, null, null), null).isEmpty());
	}

	@Test
	public void onlyNotProcessedRowsAreReadAndReadingMarksThemProcessing() throws Exception {
		try {
			// Without offline mode, creating a queue wrapper throws.
			new DBWrapper(logger, ctx, "orders");
			fail("a queue needs offline mode");
		} catch (Exception expected) {
		}
		setStatic("isOffline", true);
		DBWrapper queue = new DBWrapper(logger, ctx, "orders");

		BaseRequest request = new BaseRequest();
		request.setRequestMethod(IRequest.REQUEST_METHOD_PUT);
		request.setRequestUrl("http://127.0.0.1:1/app/Orders(1)");
		request.setData(new byte[] { 1, 2 });
		queue.persistRequest(new SerializableOfflineObject(request, new HashMap<String, Object>(),
				new ConnectivityParameters()));
		PersistenceManagerImpl pm = new PersistenceManagerImpl(ctx, logger);
		assertTrue("no blob id, not stored", pm.getEntry(new RequestSchema("[orders]", null, null, null), null).isEmpty());
		request.setBlobId("b1");
		queue.persistRequest(new SerializableOfflineObject(request, new HashMap<String, Object>(),
				new ConnectivityParameters()));

		assertTrue(queue.isRequestInserted("b1"));
		// New rows start as PROCESSING and readRequests skips them; updateRequestStatus("b1") is
		// what makes the row readable.
		assertTrue("new rows are PROCESSING", queue.readRequests().isEmpty());
		queue.updateRequestStatus("b1");
		Vector<SerializableOfflineObject> read = queue.readRequests();
		assertEquals(1, read.size());
		assertEquals("http://127.0.0.1:1/app/Orders(1)", read.get(0).getRequest().getRequestUrl());
		// The second data byte comes back as 2, so the payload survives serialization into the
		// row.
		assertEquals(2, read.get(0).getRequest().getData()[1]);
		// A second read returns nothing, because the first read already moved the row back to
		// PROCESSING.
		assertTrue("read rows are PROCESSING", queue.readRequests().isEmpty());
		// The queue named "orders" is listed under its bracketed table name "[orders]".
		assertEquals(Collections.singletonList("[orders]"), DBWrapper.getTables(logger, ctx));

		queue.deleteRequest("b1");
		assertFalse(queue.isRequestInserted("b1"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void routesWithCookiesSurviveTheRouteTable() throws Exception {
		SUPRoute route = RouteManager.getRoute("http://routes.test:8443/app");
		route.setheaders("X-Tenant", "t1");
		BasicClientCookie cookie = new BasicClientCookie("SESSION", "c1");
		cookie.setDomain("routes.test");
		route.storeCookie(Collections.<Cookie> singletonList(cookie));

		// Unlike the request queue, the ROUTE_MANAGER wrapper is created here without setting
		// isOffline.
		DBWrapper routes = new DBWrapper(logger, ctx, "ROUTE_MANAGER");
		routes.persistRouteManager();
		SUPRoute back = routes.readRoutes().get("http://routes.test:8443");

		assertEquals("t1", back.supRoute.get("X-Tenant"));
		// Cookies are kept in the route map under the key "Cookie" as a List of Cookie objects.
		assertEquals("c1", ((List<Cookie>) back.supRoute.get("Cookie")).get(0).getValue());
		// CookieJar is not serialized; the route gets a new one
		assertNotNull(back.cookieJar);
	}
}
