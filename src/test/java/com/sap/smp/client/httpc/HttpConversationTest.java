/*
 * Tests HttpConversationManager conversations end to end against a LocalServer whose handlers are
 * registered per path. A fresh server is started and closed around every test. Each test builds a
 * conversation from a manager, runs it through a Recorder and asserts on the recorded flow events,
 * body text, response or error. The tests cover request building, charset detection, the redirect
 * whitelist, cancellation, connection errors, the restart cap, filter order and chain ending,
 * case-insensitive header lookup, cookies, replacement of the default cookie handler and
 * end-to-end trace headers.
 */
package com.sap.smp.client.httpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.exceptions.InvalidRedirectUrlException;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.supportability.E2ETraceManager;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.E2ETraceTransaction;
import com.sap.smp.client.supportability.Supportability;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpConversationTest {

	/**
	 * The Robolectric application serves as the context for every manager built here.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private LocalServer server;

	@Before
	public void setUp() throws IOException {
		server = new LocalServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Echoes method, a request header and the body as UTF-8 text. */
	private static final HttpHandler ECHO = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// Gives the test a response header to look up in a different case.
			exchange.getResponseHeaders().add("X-Reply", "yes");
			LocalServer.send(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ exchange.getRequestHeaders().getFirst("X-Test") + " " + LocalServer.body(exchange));
		}
	};

	@Test
	public void conversationSendsMethodHeadersParametersAndBodyAndReadsResponse() throws Exception {
		server.handle("/echo", ECHO);
		IHttpConversation conv = new HttpConversationManager(context).create(server.url("/echo"));
		// The parameter goes into the query form-encoded, so "a b" arrives as q=a+b.
		conv.setMethod(HttpMethod.POST).addHeader("X-Test", "t1").addParameter("q", "a b");
		conv.setRequestListener(new IRequestListener() {
			@Override
			public Object onRequestHeaderSending(ISendEvent event) {
				return null;
			}

			@Override
			public Object onRequestBodySending(ITransmitEvent event) throws IOException {
				// The body is written as raw UTF-8 bytes to the request stream, and the echo
				// decodes it as UTF-8 again.
				event.getStream().write("grüß".getBytes("UTF-8"));
				return null;
			}
		});
		Recorder r = new Recorder().run(conv);
		// A plain successful request reports only the response with its status and then
		// completion.
		assertEquals("[response 200, completion]", r.events.toString());
		assertEquals("POST q=a+b t1 grüß", r.text);
		// Response header names are matched ignoring case.
		assertEquals("yes", r.response.getResponseHeaders().get("x-reply").get(0));
		assertEquals("text/plain", r.response.getContentType());
	}

	/**
	 * Answers every request with status 200, the given content type and the exact bytes.
	 */
	private static HttpHandler fixed(final String contentType, final byte[] body) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalServer.send(exchange, 200, contentType, body);
			}
		};
	}

	@Test
	public void textResponsesAreDecodedInTheirCharset() throws Exception {
		Charset latin1 = Charset.forName("ISO-8859-1");
		// Here the charset comes from the Content-Type header.
		server.handle("/header", fixed("text/html; charset=ISO-8859-1", "<p>é</p>".getBytes(latin1)));
		// The header names no charset, so the encoding has to come from the XML declaration, which
		// only starts after two spaces.
		server.handle("/xml", fixed("application/xml", "  <?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>é</a>".getBytes(latin1)));
		// JSON without a charset parameter decodes as UTF-8.
		server.handle("/json", fixed("application/json", "{\"a\":\"é\"}".getBytes("UTF-8")));
		server.handle("/binary", fixed("application/octet-stream", new byte[] {1, 2}));
		HttpConversationManager manager = new HttpConversationManager(context);
		assertEquals("<p>é</p>", new Recorder().run(manager.create(server.url("/header"))).text);
		// The detector reads ahead; the listener still gets the whole body from its first byte.
		assertEquals("  <?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>é</a>", new Recorder().run(manager.create(server.url("/xml"))).text);
		assertEquals("{\"a\":\"é\"}", new Recorder().run(manager.create(server.url("/json"))).text);
		Recorder binary = new Recorder().run(manager.create(server.url("/binary")));
		// A binary content type gets no reader at all.
		assertNull(binary.response.getReader());
	}

	@Test
	public void redirectsAreFollowedOnlyWithinTheWhitelist() throws Exception {
		server.handle("/echo", ECHO);
		server.handle("/moved", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalServer.redirect(exchange, 302, "/echo");
			}
		});
		// The whitelist accepts only URLs whose path is /echo, so a redirect anywhere else is
		// refused.
		HttpConversationManager manager = new HttpConversationManager(context).setRedirectWhitelist(new RedirectWhitelist() {
			@Override
			public boolean isValid(URL url) {
				return url.getPath().equals("/echo");
			}
		});
		// The 302 is followed, and the X-Test header still reaches the echo. With no query and no
		// body the reply ends in "null r ".
		Recorder followed = new Recorder().run(manager.create(server.url("/moved")).addHeader("X-Test", "r"));
		assertEquals("GET null r ", followed.text);
		assertEquals("/echo", followed.response.getResponseURL().getPath());

		server.handle("/away", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The redirect target's path is not /echo, so the whitelist refuses it before any
				// request is made.
				LocalServer.redirect(exchange, 301, "http://127.0.0.1:1/elsewhere");
			}
		});
		Recorder refused = new Recorder().run(manager.create(server.url("/away")));
		assertEquals("[error, completion]", refused.events.toString());
		assertTrue(refused.error instanceof InvalidRedirectUrlException);
	}

	@Test
	public void cancelledConversationEndsInTheCancelPath() throws Exception {
		// arrived tells the test the request has reached the server. release keeps the handler
		// blocked until after cancel, and both waits give up after 10 seconds.
		final CountDownLatch arrived = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		server.handle("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				arrived.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				LocalServer.send(exchange, 200, "late");
			}
		});
		IHttpConversation conv = new HttpConversationManager(context).create(server.url("/slow"));
		Recorder r = new Recorder();
		conv.setResponseListener(r).setFlowListener(r).start();
		assertTrue(arrived.await(10, TimeUnit.SECONDS));
		// The conversation is cancelled while the server still holds the response. Releasing the
		// handler afterwards lets its thread finish.
		conv.cancel();
		release.countDown();
		r.await();
		assertTrue(conv.isCancelled());
		// A cancel from outside the flow ends in the external cancel path, then completion.
		assertEquals("[external, completion]", r.events.toString());
	}

	@Test
	public void unreachableHostReachesTheErrorPath() throws Exception {
		int port;
		// Binding port 0 gets a free local port, and closing the socket leaves nothing listening
		// there, so the connection attempt is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		Recorder r = new Recorder().run(new HttpConversationManager(context).create(new URL("http://127.0.0.1:" + port + "/")));
		assertEquals("[error, completion]", r.events.toString());
		assertTrue(r.error instanceof ConnectException);
	}

	/** A response filter that restarts the conversation every time. */
	private static final class RestartFilter implements IResponseFilter {
		@Override
		public Object getDescriptor() {
			return "restart";
		}

		@Override
		public Object filter(IReceiveEvent event, IResponseFilterChain chain) {
			// Returning the restart signal asks the manager to run the whole conversation again
			// after every response.
			return RESTART_SIGNAL;
		}
	}

	@Test
	public void restartsAreCappedByTheMaximum() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		server.handle("/count", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalServer.send(exchange, 200, "n" + requests.incrementAndGet());
			}
		});
		HttpConversationManager manager = new HttpConversationManager(context).addFilter(new RestartFilter());
		Recorder r = new Recorder().run(manager.create(server.url("/count")));
		assertEquals("[maxRestarts, completion]", r.events.toString());
		// The first request plus one per allowed restart reach the server, after which the flow
		// reports maxRestarts. With a maximum of 0 only the first request is sent.
		assertEquals(HttpConversationManager.DEFAULT_MAX_RESTARTS + 1, requests.get());
		requests.set(0);
		new Recorder().run(manager.create(server.url("/count")).setMaximumRestarts(0));
		assertEquals(1, requests.get());
	}

	/**
	 * Acts as both a request and a response filter. It logs each call, and if stop is set it
	 * returns stop instead of calling the rest of the chain.
	 */
	private static final class OrderFilter implements IRequestFilter, IResponseFilter {
		private final String name;
		private final List<String> log;
		private final Object stop;

		private OrderFilter(String name, List<String> log, Object stop) {
			this.name = name;
			this.log = log;
			this.stop = stop;
		}

		@Override
		public Object getDescriptor() {
			return name;
		}

		@Override
		public Object filter(ISendEvent event, IRequestFilterChain chain) {
			log.add("req " + name);
			// Request filters may still change the headers.
			event.getRequestHeaders().put("x-test", name);
			// A non-null stop ends the chain here, and that object becomes the conversation's
			// cancellation value.
			return stop != null ? stop : chain.filter();
		}

		@Override
		public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
			log.add("resp " + name);
			// Each response filter reads the body from its start.
			log.add(IReceiveEvent.Util.getResponseBody(event.getReader()));
			return stop != null ? stop : chain.filter();
		}
	}

	@Test
	public void filtersRunInOrderAndMayEndTheChain() throws Exception {
		server.handle("/echo", ECHO);
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		HttpConversationManager manager = new HttpConversationManager(context);
		OrderFilter a = new OrderFilter("a", log, null);
		OrderFilter b = new OrderFilter("b", log, null);
		manager.addFilter((IRequestFilter) a).addFilter((IRequestFilter) b).addFilter((IResponseFilter) a).addFilter((IResponseFilter) b);
		Recorder r = new Recorder().run(manager.create(server.url("/echo")));
		// Request filters run in the order added, and b's header write overrides a's, so the
		// server sees b. Response filters then run in order, and each one reads the whole body.
		assertEquals("[req a, req b, resp a, GET null b , resp b, GET null b ]", log.toString());
		assertEquals("GET null b ", r.text);

		log.clear();
		HttpConversationManager stopping = new HttpConversationManager(context);
		// c ends the request chain, so b never runs and the flow reports a request-filter
		// cancellation carrying "stop".
		stopping.addFilter((IRequestFilter) new OrderFilter("c", log, "stop")).addFilter((IRequestFilter) b);
		Recorder stopped = new Recorder().run(stopping.create(server.url("/echo")));
		assertEquals("[req c]", log.toString());
		assertEquals("[requestFilter, completion]", stopped.events.toString());
		assertEquals("stop", stopped.cancellation);
	}

	@Test
	public void requestHeaderLookupIgnoresCase() throws Exception {
		server.handle("/echo", ECHO);
		IHttpConversation conv = new HttpConversationManager(context).create(server.url("/echo"));
		// Given in lower case: the flow still finds it as "Content-Type" and builds a writer in its charset.
		conv.setMethod(HttpMethod.POST).addHeader("content-type", "text/plain; charset=ISO-8859-1");
		// A one-element array lets the anonymous listener report back to the test method.
		final boolean[] writer = new boolean[1];
		conv.setRequestListener(new IRequestListener() {
			@Override
			public Object onRequestHeaderSending(ISendEvent event) {
				return null;
			}

			@Override
			public Object onRequestBodySending(ITransmitEvent event) throws IOException {
				writer[0] = event.getWriter() != null;
				// The writer uses the charset from the lower-case content-type header. The echo
				// shows no query and no X-Test header, only the body "ok".
				event.getWriter().write("ok");
				return null;
			}
		});
		assertEquals("POST null null ok", new Recorder().run(conv).text);
		assertTrue(writer[0]);
	}

	@Test
	public void cookiesSetByTheServerAreSentWithLaterRequests() throws Exception {
		server.handle("/login", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The session cookie set here must come back on the next request through the
				// manager's cookie handling.
				exchange.getResponseHeaders().add("Set-Cookie", "SESSION=s1; Path=/");
				LocalServer.send(exchange, 200, "in");
			}
		});
		server.handle("/cookie", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// String.valueOf turns a missing Cookie header into the text "null", so a lost
				// cookie shows up as a plain mismatch.
				LocalServer.send(exchange, 200, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			}
		});
		HttpConversationManager manager = new HttpConversationManager(context);
		new Recorder().run(manager.create(server.url("/login")));
		assertEquals("SESSION=s1", new Recorder().run(manager.create(server.url("/cookie"))).text);
	}

	@Test
	public void managerReplacesAnEarlierCookieHandlerOfAnotherType() {
		// The default cookie handler is shared by the whole JVM, so the previous one is saved and
		// restored in finally.
		CookieHandler previous = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		try {
			// Building a manager replaces a default handler of any other type with
			// SAPCookieManager.
			new HttpConversationManager(context);
			assertTrue(CookieHandler.getDefault() instanceof SAPCookieManager);
		} finally {
			CookieHandler.setDefault(previous);
		}
	}

	@Test
	public void tracedRequestsCarryPassportAndCorrelationHeaders() throws Exception {
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		server.handle("/traced", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Records the passport header and both correlation headers joined with "|", so the
				// test can split them apart later.
				seen.add(exchange.getRequestHeaders().getFirst("SAP-PASSPORT") + "|" + exchange.getRequestHeaders().getFirst("X-CorrelationID") + "|"
						+ exchange.getRequestHeaders().getFirst("X-SAP-CorrelationID"));
				LocalServer.send(exchange, 200, "traced");
			}
		});
		HttpConversationManager manager = new HttpConversationManager(context);
		E2ETraceManager traceManager = Supportability.getInstance().getE2ETraceManager(context);
		// The request runs inside an open trace transaction and step, so the manager attaches
		// trace headers. Both are ended in finally even if the run fails.
		E2ETraceTransaction transaction = traceManager.startTransaction("httpc");
		E2ETraceStep step = transaction.startStep();
		try {
			new Recorder().run(manager.create(server.url("/traced")));
		} finally {
			step.endStep();
			transaction.endTransaction();
		}
		String[] headers = seen.get(0).split("\\|");
		// The passport header must be present and longer than 10 characters, and both correlation
		// headers must be present.
		assertTrue(headers[0], headers[0].length() > 10 && !"null".equals(headers[0]));
		assertTrue(headers[1], !"null".equals(headers[1]));
		assertTrue(headers[2], !"null".equals(headers[2]));
		// The step records exactly one request, marked Ended, and the transaction's BTX mentions
		// the requested path.
		assertEquals(1, step.getRequests().size());
		E2ETraceRequest request = step.getRequests().get(0);
		assertEquals(E2ETraceRequest.RequestStatus.Ended, request.getStatus());
		assertTrue(transaction.getBTX(), transaction.getBTX().contains("/traced"));
	}
}
