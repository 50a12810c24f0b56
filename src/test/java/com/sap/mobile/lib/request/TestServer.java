/*
 * Requests are recorded in a blocking queue in arrival order, and tests take them one at a time
 * with next(), which returns null after 10 s without a request. A fixed port lets a test stop the
 * server and start a new one at the same address, while port 0 picks a free one.
 */
package com.sap.mobile.lib.request;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * HTTP server for the request tests on 127.0.0.1: paths ending in "/missing" answer 404, a path
 * ending in "/login" sets the cookie SESSION=s1, everything else answers 200 (GET) or 201 with
 * "METHOD path body" as body. Every request is recorded.
 */
final class TestServer {
	static final class Exchange {
		String method;
		String path;
		String body;
		Headers headers;
	}

	private final HttpServer server;
	final int port;
	private final BlockingQueue<Exchange> received = new LinkedBlockingQueue<Exchange>();

	/**
	 * The port is read back from the bound address, so with port 0 the field holds the real port.
	 */
	TestServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", ex -> {
			Exchange e = new Exchange();
			e.method = ex.getRequestMethod();
			e.path = ex.getRequestURI().getPath();
			e.body = read(ex.getRequestBody());
			e.headers = ex.getRequestHeaders();
			// The exchange is queued before the answer is sent, so once a client has its response,
			// next() already finds the request.
			received.add(e);
			answer(ex, e);
		});
		server.start();
	}

	private static void answer(HttpExchange ex, Exchange e) throws IOException {
		// "/missing" wins over the method, so POST /app/missing also gets 404. Otherwise GET gets
		// 200 and every other method gets 201.
		int status = e.path.endsWith("/missing") ? 404 : "GET".equals(e.method) ? 200 : 201;
		if (e.path.endsWith("/login")) {
			ex.getResponseHeaders().add("Set-Cookie", "SESSION=s1; Path=/");
		}
		// GET /app/Items with an empty body echoes "GET /app/Items ".
		byte[] out = (status == 404 ? "no such entity" : e.method + " " + e.path + " " + e.body).getBytes("UTF-8");
		// The length is given in encoded bytes, which stays correct for non-ASCII bodies.
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Stops when read returns 0 or -1, and the collected bytes are decoded as UTF-8.
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}

	/**
	 * Binds a free loopback port and closes it again, returning a port number that nothing is
	 * listening on right afterwards.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	Exchange next() throws InterruptedException {
		return received.poll(10, TimeUnit.SECONDS);
	}

	void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}
}
