/*
 * Runs a JDK HttpServer on the loopback address for tests. The constructor binds and starts it,
 * handle registers a handler per path prefix, and url builds request URLs from the port the system
 * actually assigned. The static helpers read a request body as UTF-8 and write status, headers and
 * body, which ends the exchange. close stops the server.
 */
package com.sap.smp.client.httpc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

/** A small HTTP server on 127.0.0.1 and a free port, started and stopped by the tests. */
public final class LocalServer implements AutoCloseable {

	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 keeps the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool runs each exchange on its own thread, so one slow handler does not hold
		// back the next request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public LocalServer handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
		return this;
	}

	public URL url(String pathAndQuery) throws IOException {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery);
	}

	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) >= 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		// HttpServer reads a length of -1 as no body, while 0 would mean a chunked body. The empty
		// array from redirect therefore goes out as -1.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(Charset.forName("UTF-8")));
	}

	public static void redirect(HttpExchange exchange, int status, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, status, null, new byte[0]);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
