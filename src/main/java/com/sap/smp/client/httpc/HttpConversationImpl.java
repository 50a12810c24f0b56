/*
 * Collects the request settings through chained setters and then hands itself to the manager. The
 * manager's flow reads them back through the package-private getters and the volatile listener
 * fields, and opens one connection per iteration with openConnection. start() and cancel()
 * synchronize on the instance, so a cancel that arrives before or during start still reaches the
 * flow: the flag is kept and applied as soon as the flow exists. A conversation can be started
 * only once, and only with a response listener.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The settings of one conversation, created by {@link HttpConversationManager#create(URL)}. {@link #start()} runs
 * it on the manager's executor.
 */
final class HttpConversationImpl implements IHttpConversation {

	private static final String ALREADY_STARTED_MESSAGE = "The conversation has already been started.";

	private final URL url;
	private final HttpConversationManager manager;
	/**
	 * Request headers; header names are matched ignoring case, as HTTP defines.
	 */
	private final Map<String, String> requestHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Insertion order is kept, so parameters appear in the query in the order they were added;
	 * adding a name again replaces its value but keeps its position.
	 */
	private final Map<String, String> requestParameters = new LinkedHashMap<String, String>();
	private int maximumRestarts;
	private HttpMethod method = HttpMethod.GET;
	/**
	 * -1 here and in contentLength means the value is not set; openConnection then skips the
	 * matching streaming mode.
	 */
	private int chunkSize = -1;
	private int contentLength = -1;
	/**
	 * A random UUID, so every conversation has a distinct name until setName replaces it.
	 */
	private String name = UUID.randomUUID().toString();
	private ITextBasedResponseDetector detector;
	private volatile Proxy proxy;
	/**
	 * Set once by start(); a non-null value means the conversation has been started.
	 */
	private volatile CancellationCallback flow;
	/**
	 * Remembers a cancel that came before start(), so that start() can pass it on.
	 */
	private volatile boolean cancelled;

	// Read directly by the manager's conversation flow.
	volatile IConversationFlowListener flowListener;
	volatile IRequestListener requestListener;
	volatile IResponseListener responseListener;

	HttpConversationImpl(final URL url, final HttpConversationManager manager, final int maximumRestarts, final IConversationFlowListener defaultFlowListener) {
		this.url = url;
		this.manager = manager;
		this.maximumRestarts = maximumRestarts;
		this.flowListener = defaultFlowListener;
	}

	@Override
	public void start() {
		synchronized (this) {
			// The check and the assignment happen under the same lock, so two racing start() calls
			// cannot both create a flow.
			if (this.flow != null) {
				throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
			}
			if (this.responseListener == null) {
				throw new IllegalStateException("No response listener has been set.");
			}
			this.flow = this.manager.startConversation(this);
			// A cancel() that ran before start() only set the flag, so the flow is cancelled here
			// right after it is created.
			if (this.cancelled) {
				this.flow.cancel();
			}
		}
	}

	@Override
	public void cancel() {
		synchronized (this) {
			this.cancelled = true;
			if (this.flow != null) {
				this.flow.cancel();
			}
		}
	}

	@Override
	public boolean isCancelled() {
		// True once cancel() has been called, whether or not the conversation was started.
		return this.cancelled;
	}

	@Override
	public IHttpConversation setMethod(final HttpMethod method) {
		this.method = method;
		return this;
	}

	@Override
	public IHttpConversation addHeader(final String name, final String value) {
		// TreeMap.put on an existing key replaces only the value: adding "Content-Type" and then
		// "content-type" leaves one entry with the first spelling and the second value.
		this.requestHeaders.put(name, value);
		return this;
	}

	@Override
	public IHttpConversation setMaximumRestarts(final int maxRestarts) {
		this.maximumRestarts = maxRestarts;
		return this;
	}

	@Override
	public IHttpConversation addParameter(final String name, final String value) {
		this.requestParameters.put(name, value);
		return this;
	}

	@Override
	public IHttpConversation setRequestListener(final IRequestListener listener) {
		this.requestListener = listener;
		return this;
	}

	@Override
	public IHttpConversation setResponseListener(final IResponseListener listener) {
		this.responseListener = listener;
		return this;
	}

	@Override
	public IHttpConversation setFlowListener(final IConversationFlowListener listener) {
		this.flowListener = listener;
		return this;
	}

	@Override
	public IHttpConversation setChunkSize(final int chunkSize) {
		this.chunkSize = chunkSize;
		return this;
	}

	@Override
	public IHttpConversation setName(final String name) {
		this.name = name;
		return this;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public IHttpConversation setContentLength(final int contentLength) {
		this.contentLength = contentLength;
		return this;
	}

	@Override
	public IHttpConversation setTextBasedResponseDetector(final ITextBasedResponseDetector detector) {
		this.detector = detector;
		return this;
	}

	@Override
	public ITextBasedResponseDetector getTextBasedResponseDetector() {
		return this.detector;
	}

	int getMaximumRestarts() {
		return this.maximumRestarts;
	}

	/**
	 * @return the live request header map; the flow and the filters change it in place.
	 */
	Map<String, String> getRequestHeaders() {
		return this.requestHeaders;
	}

	/**
	 * @return the live request parameter map, appended to the query of each request.
	 */
	Map<String, String> getRequestParameters() {
		return this.requestParameters;
	}

	URL getURL() {
		return this.url;
	}

	HttpMethod getMethod() {
		return this.method;
	}

	void setProxy(final Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Opens the connection of one iteration: the parameters are appended to the query of the URL, and the method,
	 * the body mode and the streaming mode are set. Redirects are not followed by the connection, the flow follows
	 * them itself.
	 */
	HttpURLConnection openConnection(final Map<String, String> requestParameters, final URL url) throws IOException {
		URL target = url;
		if (!requestParameters.isEmpty()) {
			final StringBuilder query = new StringBuilder();
			for (final Map.Entry<String, String> parameter : requestParameters.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Names and values are form-encoded as UTF-8, so spaces become '+'; a null value
				// adds the name alone.
				query.append(encode(parameter.getKey()));
				if (parameter.getValue() != null) {
					query.append('=').append(encode(parameter.getValue()));
				}
			}
			final String external = url.toExternalForm();
			final int hash = external.indexOf('#');
			final String base = hash < 0 ? external : external.substring(0, hash);
			final String fragment = hash < 0 ? "" : external.substring(hash);
			target = new URL(base + (url.getQuery() == null ? '?' : '&') + query + fragment);
		}
		// The volatile proxy is read once, so the null check and the open use the same value.
		final Proxy currentProxy = this.proxy;
		final HttpURLConnection conn = (HttpURLConnection) (currentProxy != null ? target.openConnection(currentProxy) : target.openConnection());
		conn.setRequestMethod(this.method.name());
		conn.setInstanceFollowRedirects(false);
		// Only POST writes a body; GET and DELETE leave output off.
		if (this.method == HttpMethod.POST) {
			conn.setDoOutput(true);
			// A content length of 0 or more wins over the chunk size; with neither set, the
			// connection keeps its default mode for the body.
			if (this.contentLength >= 0) {
				conn.setFixedLengthStreamingMode(this.contentLength);
			} else if (this.chunkSize > 0) {
				conn.setChunkedStreamingMode(this.chunkSize);
			}
		}
		return conn;
	}

	private static String encode(final String value) throws UnsupportedEncodingException {
		// UTF-8 is a charset every Java platform must support, so the checked exception is only
		// part of the signature.
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * @return <code>null</code> if no detector is set, otherwise a new composite holding the set detector(s).
	 */
	CompositeTextBasedResponseDetector internalGetTextBasedResponseDetector() {
		// Read once, so the instanceof check and the use below see the same detector.
		final ITextBasedResponseDetector current = this.detector;
		if (current == null) {
			return null;
		}
		if (current instanceof CompositeTextBasedResponseDetector) {
			// A composite is copied rather than shared, because each flow sets its own stream on
			// it with useInputStream; a single detector is wrapped in a new composite.
			return ((CompositeTextBasedResponseDetector) current).copy();
		}
		return new CompositeTextBasedResponseDetector(current);
	}
}
