package com.sap.smp.client.httpc;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.sap.smp.client.etm.ElapsedTimeMeter;
import com.sap.smp.client.httpc.events.IBaseEvent;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.exceptions.InvalidRedirectUrlException;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.httpc.listeners.IConnectionConfigurationListener;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.ISSLSocketFactoryListener;
import com.sap.smp.client.httpc.observers.IClientCertificateObserver;
import com.sap.smp.client.httpc.observers.IObserver;
import com.sap.smp.client.httpc.utils.LinearBufferedInputStream;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.version.httpconversation.ComponentVersion;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * A factory for creating conversations and managing components common to all
 * conversations created from it.
 * 
 * Each manager contains:
 * <ul>
 * <li>A chain of request filters.
 * <li>A chain of response filters.
 * <li>A default flow listener, inherited by conversations.
 * <li>A listener for providing the SSLSocketFactory.
 * <li>A listener for providing the HostnameVerifier.
 * <li>A listener for providing the Proxy.
 * <li>Trust managers and key managers.
 * <li>A default text-based response detector, inherited by conversations.
 * <li>Default number of maximum restarts, inherited by conversations.
 * <li>A strategy for executing conversations.
 * </ul>
 * 
 * Most settings cannot be changed anymore once a conversation has been created from the manager.
 */
public final class HttpConversationManager {

	/**
	 * The default strategy for executing conversations. Conversations will be started on a new thread
	 * created every time {@link IHttpConversation#start()} is called.
	 */
	private static final Executor DEFAULT_EXECUTOR = new Executor() {

		@Override
		public void execute(final Runnable command) {
			new Thread(command).start();
		}
		
	};
	
	/**
	 * Default number of maximum restarts for all conversations started from this manager.
	 */
	public static final int DEFAULT_MAX_RESTARTS = 3;
	
	private static HttpConversationManager defaultManager;
	
	private static final String ALREADY_CONFIGURED_MESSAGE = "Manager cannot be configured after create() has been called.";
	private static final String SETTING_IS_CLOSED_MESSAGE = "This setting has been closed using closeSettings().";
	private static final String HTTP_CLIENT_LOGGING_COMPONENT = "com.sap.smp.http";
	private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	private static final AtomicLong CONVERSATION_ID = new AtomicLong(0l);
	
	/**
	 * Logger of this manager.
	 */
	private final ClientLogger logger;
	
	private final Context context;

	/**
	 * A dummy context to provide to events.
	 */
	private final ContextImpl managerContext = new ContextImpl(IContext.Scope.MANAGER);
	
	/**
	 * A value of <code>true</code> indicates that the manager has been configured at least once, i.e. at least one conversation has been created from it.
	 */
	private volatile boolean configured;
	
	/**
	 * List of observers. If empty or null, there are no observers.
	 */
	private volatile List<IObserver> observers;
	
	private volatile List<WeakReference<IManagerConfigurator>> marks;
	
	/**
	 * <code>null</code> if no request filters were ever added.
	 */
	private List<IRequestFilter> requestFilters;
	/**
	 * <code>null</code> if no response filters were ever added.
	 */
	private List<IResponseFilter> responseFilters;
	/**
	 * The default number of maximum restarts for conversations started from this
	 * manager.
	 */
	private int maximumRestarts = DEFAULT_MAX_RESTARTS;
	/**
	 * The default strategy for executing conversations. 
	 */
	private Executor executor = DEFAULT_EXECUTOR;
	/**
	 * The default flow listener.
	 */
	private IConversationFlowListener defaultFlowListener;
	/**
	 * The default name verifier.
	 */
	private IConnectionConfigurationListener<HostnameVerifier> hostnameVerifierListener;
	/**
	 * The default SSL Socket Factory listener.
	 */
	private ISSLSocketFactoryListener sslSocketFactoryListener;
	/**
	 * The SSL socket factory listener used when none is set.
	 */
	private final DefaultSSLSocketFactoryListener defaultSslSocketFactoryListener;
	/**
	 * The default proxy provider.
	 */
	private IConnectionConfigurationListener<Proxy> proxyProviderListener;
	/**
	 * The trust managers.
	 */
	private List<X509TrustManager> trustManagers;
	/**
	 * The key managers.
	 */
	private List<X509KeyManager> keyManagers;
	/**
	 * The default text-based response detector.
	 */
	private ITextBasedResponseDetector detector;
	/**
	 * The list of closed settings.
	 */
	private EnumSet<Setting> closedSettings;
	/**
	 * Redirect whitelist 
	 */
	private RedirectWhitelist redirectWhitelist;
	
	/**
	 * Extracts the content type and the charset from a Content-Type header value.
	 */
	private static final Pattern CONTENT_TYPE_VALUES_REGEX = Pattern.compile("\\s*(\\w+/[\\w\\+\\-]+)\\s*(?:;.*charset=(?:(?:\"([^\"]+)\")|([^\"]+)))?.*", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the default manager. If no default exists, this will return <code>null</code>.
	 * @return The default manager.
	 */
	public static HttpConversationManager getDefault() {
		return defaultManager;
	}
	
	/**
	 * Sets the default manager.
	 * @param manager The manager to make default.
	 */
	public static void setDefault(final HttpConversationManager manager) {
		defaultManager = manager;
	}
	
	/**
	 * Returns {@link CompositeTextBasedResponseDetector} containing two detectors:
	 * {@link XmlContentResponseDetector} and {@link JsonContentResponseDetector}.
	 * This composite detector is used as value in
	 * {@link HttpConversationManager#HttpConversationManager(Context)}.
	 * This gets detectors for XML (Content-Type application/xml) and
	 * JSON (Content-Type application/json) responses. 
	 * 
	 * @return the initial AND default detector of an instance of this class 
	 */
	public static ITextBasedResponseDetector getInitialDetector() {
		return new CompositeTextBasedResponseDetector(
				new XmlContentResponseDetector("application/xml"),
				new JsonContentResponseDetector());
	}
	
	/**
	 * A {@link DefaultSSLSocketFactoryListener} instance is set as the default,
	 * which uses the default SSL protocol.
	 * If {@link SAPCookieManager#isForceOverride()} returns true, use {@link CookieSyncManager#createInstance(Context)} to create an instance if CookieSyncManager and {@link CookieHandler#setDefault(CookieHandler)} to set
	 *  {@link SAPCookieManager#getInstance()} as default.
	 * @param context The context of the application
	 */
	public HttpConversationManager(Context context) {
		this.context = context.getApplicationContext();
		{
			ClientLogger logger;
			boolean versionLogged = false;
			// The version information is written to android Log whenever the client logger could
			// not be obtained or has INFO disabled. A failure in getClientLogger still propagates
			// after the fallback log.
			try {
				logger = Supportability.getInstance().getClientLogger(context, HTTP_CLIENT_LOGGING_COMPONENT);
				if (ClientLogLevel.INFO.isEnabled(logger.getLogLevel())) {
					logger.logInfo(ComponentVersion.getAllInfo());
					versionLogged = true;
				}
			} finally {
				if (!versionLogged) {
					Log.i(HTTP_CLIENT_LOGGING_COMPONENT, ComponentVersion.getAllInfo());
				}
			}
			this.logger = logger;
		}
		this.defaultSslSocketFactoryListener = new DefaultSSLSocketFactoryListener(context, "SSL");
		this.sslSocketFactoryListener = defaultSslSocketFactoryListener;
		this.detector = getInitialDetector();
		boolean forceOverrideCommCookieManager=SAPCookieManager.getInstance().isForceOverride();
		//CookieManager initialization
		if(forceOverrideCommCookieManager){
			CookieHandler systemDefaultCookieHandler = CookieHandler.getDefault();
			// SAPCookieManager is installed only when it is not already the default handler.
			// Cookies held by the previous handler are copied over so that existing sessions
			// survive the switch.
			if(systemDefaultCookieHandler == null || !(systemDefaultCookieHandler instanceof SAPCookieManager)){
				CookieSyncManager.createInstance(context);
				CookieHandler.setDefault(SAPCookieManager.getInstance());
				if(systemDefaultCookieHandler instanceof CookieManager) {
					// Cookies are copied only when the earlier default handler is a java.net.CookieManager;
					// other CookieHandler types are skipped.
					CookieStore previousStore = ((CookieManager) systemDefaultCookieHandler).getCookieStore();
					if(previousStore != null){
						CookieStore currentStore = SAPCookieManager.getInstance().getCookieStore();
						for(URI uri : previousStore.getURIs()){ //transfer the cookies of the previous store to the store of SAPCookieManager
							for(HttpCookie cookie : previousStore.get(uri)){
								currentStore.add(uri, cookie);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Configures the name of this manager. The name can be specifically referred to in filters.
	 * 
	 * @param name The name. If left out, then the name will be <code>null</code>.
	 * @return <code>this</code> for chaining calls.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager setName(final String name) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.managerContext.name = name;
		return this;
	}

	/**
	 * Returns the name of this manager.
	 * @return The name of this manager; <code>null</code> if the name has not been set.
	 */
	public String getName() {
		return this.managerContext.name;
	}
	
	/**
	 * Sets the default maximum number of restarts a conversation running in this
	 * manager can undergo. After this number is reached, an attempt to restart will
	 * instead be cancelled and {@link IConversationFlowListener#onMaximumRestartsReached(ICancellationEvent)}
	 * invoked.
	 * @param value The default maximum number of restarts.
	 * @return This manager, for chaining calls.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager setDefaultMaximumRestarts(final int value) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.maximumRestarts = value;
		return this;
	}
	
	/**
	 * Returns the white list for redirects.
	 * @return The white list set by setRedirectWhitelist(), or <code>null</code> if none was set.
	 */
	public RedirectWhitelist getRedirectWhitelist() {
		return this.redirectWhitelist;
	}
	
	/**
	 * Sets an object containing a white list for redirects. If this is null, redirect URLs are not validated.
	 * @return This manager, for chaining calls.
	 */
	public HttpConversationManager setRedirectWhitelist(RedirectWhitelist validator) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.redirectWhitelist = validator;
		return this;
	}

	/**
	 * Configures the executor strategy of this manager.
	 * @param executor The executor, or <code>null</code> for the default strategy.
	 * @return <code>this</code> for chaining calls.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the EXECUTOR setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager setExecutor(final Executor executor) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (this.closedSettings != null && this.closedSettings.contains(Setting.EXECUTOR)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		if (executor == null) {
			this.executor = DEFAULT_EXECUTOR;
		} else {
			this.executor = executor;
		}
		return this;
	}
	
	/**
	 * Adds a request filter to the end of the chain of request filters. Does not check for duplicates (if you want to
	 * check for duplicates first, use {@link #addFilterIfMissing(IRequestFilter)}).
	 * @param filter The filter.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager addFilter(final IRequestFilter filter) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (this.requestFilters == null) {
			this.requestFilters = new ArrayList<IRequestFilter>();
		}
		this.requestFilters.add(filter);
		return this;
	}

	/**
	 * Adds a request filter to the end of the chain of request filters, unless a filter with the same descriptor
	 * already exists, in which case this invocation does nothing.
	 * @param filter The filter.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager addFilterIfMissing(final IRequestFilter filter) {
		if (!this.hasRequestFilter(filter.getDescriptor())) {
			this.addFilter(filter);
		}
		return this;
	}
	
	/**
	 * Returns <code>true</code> if the manager has a request filter with a specific descriptor. 
	 * @param descriptor The filter's descriptor.
	 * @return <code>true</code> if the filter chain contains a request filter with a specific descriptor; <code>false</code> otherwise.
	 */
	public boolean hasRequestFilter(final Object descriptor) {
		if (this.requestFilters != null) {
			for (final IRequestFilter filter : this.requestFilters) {
				if (descriptor.equals(filter.getDescriptor())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Adds a response filter to the end of the chain of response filters. Does not check for duplicates (if you want to
	 * check for duplicates first, use {@link #addFilterIfMissing(IResponseFilter filter)}).
	 * @param filter The filter.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager addFilter(final IResponseFilter filter) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (this.responseFilters == null) {
			this.responseFilters = new ArrayList<IResponseFilter>();
		}
		this.responseFilters.add(filter);
		return this;
	}

	/**
	 * Adds a response filter to the end of the chain of response filters, unless a filter with the same descriptor
	 * already exists, in which case this invocation does nothing.
	 * @param filter The filter.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager addFilterIfMissing(final IResponseFilter filter) {
		if (!this.hasResponseFilter(filter.getDescriptor())) {
			this.addFilter(filter);
		}
		return this;
	}
	
	/**
	 * Returns <code>true</code> if the manager has a response filter with a specific descriptor. 
	 * @param descriptor The filter's descriptor.
	 * @return <code>true</code> if the filter chain contains a response filter with a specific descriptor; <code>false</code> otherwise.
	 */
	public boolean hasResponseFilter(final Object descriptor) {
		if (this.responseFilters != null) {
			for (final IResponseFilter filter : this.responseFilters) {
				if (descriptor.equals(filter.getDescriptor())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Configures the default flow listener for this manager.
	 * @param listener The listener.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called.
	 */
	public HttpConversationManager setDefaultFlowListener(final IConversationFlowListener listener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.defaultFlowListener = listener;
		return this;
	}
	
	/**
	 * Sets the {@link HostnameVerifier} listener for this manager. The verifier provided by this listener should be stateless.
	 * @param hostnameVerifierListener A listener which provides the {@link HostnameVerifier} to be used for HTTPS connections of this manager.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the HOSTNAME_VERIFIER setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager setHostnameVerifierListener(final IConnectionConfigurationListener<HostnameVerifier> hostnameVerifierListener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (this.closedSettings != null && this.closedSettings.contains(Setting.HOSTNAME_VERIFIER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		this.hostnameVerifierListener = hostnameVerifierListener;
		return this;
	}
	
	/**
	 * Sets the {@link ISSLSocketFactoryListener} for all connections. If one is not set, the manager will have an instance of {@link DefaultSSLSocketFactoryListener} set as the {@link ISSLSocketFactoryListener} for it.
	 * @param listener The factory listener, or <code>null</code> for the default listener.
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the SSL_SOCKET_FACTORY setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager setSSLSocketFactoryListener(final ISSLSocketFactoryListener listener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (this.closedSettings != null && this.closedSettings.contains(Setting.SSL_SOCKET_FACTORY)) {
		    throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		if(listener!=null){
			this.sslSocketFactoryListener = listener;
		}else{
			this.sslSocketFactoryListener = this.defaultSslSocketFactoryListener;
		}
		return this;
	}
	
	/**
	 * Returns the {@link ISSLSocketFactoryListener} for the server connections created through this manager.
	 * @return The {@link ISSLSocketFactoryListener} set for this manager, or the default one if none was set.  
	 */
	public ISSLSocketFactoryListener getSSLSocketFactoryListener() {
		return this.sslSocketFactoryListener;
	}
	
	/**
	 *  Adds a trust manager to this manager.
	 * @param trustManager The trust manager.
	 * @return This object, for chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the TRUST_MANAGER setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager addTrustManager(final X509TrustManager trustManager) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (closedSettings != null && closedSettings.contains(Setting.TRUST_MANAGER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		if(this.trustManagers==null) {
			this.trustManagers = new ArrayList<X509TrustManager>();
		}
		this.trustManagers.add(trustManager);
		return this;
	}
	
	/**
	 *  Adds a key manager to this manager.
	 * @param keyManager The key manager.
	 * @return This object, for chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the KEY_MANAGER setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager addKeyManager(final X509KeyManager keyManager) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (closedSettings != null && closedSettings.contains(Setting.KEY_MANAGER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		if(this.keyManagers==null) {
			this.keyManagers = new ArrayList<X509KeyManager>();
		}
		this.keyManagers.add(keyManager);
		return this;
	}

	/**
	 * Specifies a provider which provides a <code>Proxy</code> instance to be used with the connection.
	 * @param proxyProviderListener The listener that provides the <code>Proxy</code> instance (which can be <code>null</code>).
	 * @return <code>this</code> for method chaining.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the PROXY_PROVIDER setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager setProxyProviderListener(final IConnectionConfigurationListener<Proxy> proxyProviderListener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (closedSettings != null && closedSettings.contains(Setting.PROXY_PROVIDER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		this.proxyProviderListener = proxyProviderListener;
		return this;
	}
	
	/**
	 * Sets the default text-based response detector for this manager.
	 * @param detector The default detector if none is specified. Can be <code>null</code>.
	 * @throws IllegalStateException if {@link #create(URL)} has already been called, or if the RESPONSE_DETECTOR setting has been closed using {@link #closeSettings(Setting...)}.
	 */
	public HttpConversationManager setDefaultTextBasedResponseDetector(final ITextBasedResponseDetector detector) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (this.closedSettings != null && this.closedSettings.contains(Setting.RESPONSE_DETECTOR)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		this.detector = detector;
		return this;
	}

	/**
	 * Returns the default text-based response detector.
	 * @return The default text-based response detector.
	 */
	public ITextBasedResponseDetector getDefaultTextBasedResponseDetector() {
		return this.detector;
	}

	/**
	 * Adds an observer to this manager.
	 * @param observer The observer.
	 * @return <code>this</code> for method chaining.
	 */
	public HttpConversationManager addObserver(final IObserver observer) {
		if (this.observers == null) {
			// Double-checked lazy creation; volatile on observers makes the published Vector
			// visible. Vector itself synchronizes concurrent adds.
			synchronized (this) {
				if (this.observers == null) {
					this.observers = new Vector<IObserver>();
				}
			}
		}
		this.observers.add(observer);
		return this;
	}
	
	/**
	 * Marks this manager as configured by the given configurator. Does nothing if the configurator
	 * has already been registered. Configurators are held by weak references.
	 * @param reference The manager configurator.
	 * @return <code>this</code> for method chaining.
	 */
	public HttpConversationManager configuredBy(final IManagerConfigurator reference) {
		if (marks == null) {
			synchronized (this) {
				if (marks == null) {
					marks = new ArrayList<WeakReference<IManagerConfigurator>>();
				}
			}
		}
		// Cleared weak references are pruned during the scan, so the list does not grow with
		// collected configurators.
		synchronized (marks) {
			final ListIterator<WeakReference<IManagerConfigurator>> it = marks.listIterator();
			while (it.hasNext()) {
				final WeakReference<IManagerConfigurator> wr = it.next();
				final IManagerConfigurator imc = wr.get();
				if (imc == null) {
					it.remove();
				} else if (imc.equals(reference)) {
					return this;
				}
			}
			marks.add(new WeakReference<IManagerConfigurator>(reference));
		}
		return this;
	}
	
	/**
	 * Returns <code>true</code> if and only if the mark was previously used in a
	 * call to <code>configuredBy</code> and is still referenced.
	 * @param mark The object to test.
	 * @return <code>true</code> if and only if the mark was previously used in a
	 * 			call to <code>configuredBy</code>.
	 */
	public boolean isConfiguredBy(final IManagerConfigurator mark) {
		if (marks != null) {
			synchronized (marks) {
				final ListIterator<WeakReference<IManagerConfigurator>> it = marks.listIterator();
				while (it.hasNext()) {
					final WeakReference<IManagerConfigurator> wr = it.next();
					final IManagerConfigurator imc = wr.get();
					if (imc == null) {
						it.remove();
					} else if (imc.equals(mark)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Creates a new conversation. The conversation is started when
	 * {@link IHttpConversation#start()} is called. After this call, the manager cannot be configured anymore.
	 * @param url The URL specifying the destination.
	 * @return The new connection.
	 * @throws IllegalArgumentException if the URL is not HTTP or HTTPS.
	 */
	public IHttpConversation create(URL url) {
		final String protocol = url.getProtocol();
		if (!"http".equals(protocol) && !"https".equals(protocol)) {
			throw new IllegalArgumentException("Only HTTP and HTTPS URLs are supported. The specified URL cannot be processed.");
		}
		// Marking the manager as configured freezes most setters for good. A URL that is not http
		// or https throws before this line and leaves the manager unchanged.
		this.configured = true;
		final HttpConversationImpl conv = new HttpConversationImpl(url, this, this.maximumRestarts, defaultFlowListener);
		conv.setTextBasedResponseDetector(this.detector);
		return conv;
	}

	/**
	 * Creates a copy of this manager (including listeners). The observers are copied first-level: the observer
	 * objects themselves are not copied, only referred to.
	 * <p>
	 * The returned manager is not configured.
	 * 
	 * @return The copy of this manager.
	 */
	public HttpConversationManager copy() {
		// The copy is built through the normal setters while it is still unconfigured, so none of
		// them throws. Trust and key manager lists are copied first-level, and closed settings and
		// the name are not carried over.
		final HttpConversationManager manager = new HttpConversationManager(this.context);
		// These lists don't need to be thread-safe
		if (this.getRequestFilterChain() != null) {
			manager.requestFilters = new ArrayList<IRequestFilter>(this.getRequestFilterChain());
		}
		if (this.getResponseFilterChain() != null) {
			manager.responseFilters = new ArrayList<IResponseFilter>(this.getResponseFilterChain());
		}
		manager.setDefaultFlowListener(this.defaultFlowListener);
		manager.setHostnameVerifierListener(this.hostnameVerifierListener);
		manager.setSSLSocketFactoryListener(this.sslSocketFactoryListener);
		manager.trustManagers = this.trustManagers != null ? new ArrayList<X509TrustManager>(this.trustManagers) : null;
		manager.keyManagers = this.keyManagers != null ? new ArrayList<X509KeyManager>(this.keyManagers) : null;
		manager.setProxyProviderListener(this.proxyProviderListener);
		synchronized (this) {
			if (this.observers != null) {
				manager.observers = new Vector<IObserver>(this.observers);
			}
		}
		manager.setDefaultTextBasedResponseDetector(this.detector);
		manager.setDefaultMaximumRestarts(this.maximumRestarts);
		return manager;
	}
	
	/**
	 * Returns the list of all configured request filters, or <code>null</code> if no filters were ever added to the
	 * manager. 
	 * @return The request filters; or <code>null</code> if no filters were ever added.
	 */
	public List<IRequestFilter> getRequestFilterChain() {
		return this.requestFilters;
	}
	
	/**
	 * Returns the list of all configured response filters, or <code>null</code> if no filters were ever added to the
	 * manager.
	 * @return The response filters; or <code>null</code> if no filters were ever added.
	 */
	public List<IResponseFilter> getResponseFilterChain() {
		return this.responseFilters;
	}
	
	/**
	 * Closes settings so that their setters can no longer be called.
	 * @param settings The settings to close.
	 */
	public void closeSettings(final Setting ... settings) {
		// A null or empty argument is a no-op. Once closed, a setting cannot be reopened.
		if (settings == null || settings.length == 0) {
			return;
		}
		if (closedSettings == null) {
			closedSettings = EnumSet.noneOf(Setting.class);
		}
		for (final Setting setting : settings) {
			closedSettings.add(setting);
		}
	}
	
	CancellationCallback startConversation(final HttpConversationImpl conversation) {
		final ConversationFlow flow = new ConversationFlow(conversation);
		this.executor.execute(new DelegatingRunnable(flow));
		return flow;
	}
	
	/**
	 * A configurable setting of this class, used in {@link HttpConversationManager#closeSettings(HttpConversationManager.Setting...)}.
	 */
	public enum Setting {
		/**
		 * This setting protects the {@link HttpConversationManager#setExecutor(Executor)} setting.
		 */
		EXECUTOR,
		/**
		 * This setting protects the {@link HttpConversationManager#setHostnameVerifierListener(IConnectionConfigurationListener)} setting.
		 */
		HOSTNAME_VERIFIER,
		/**
		 * This setting protects the {@link HttpConversationManager#setSSLSocketFactoryListener(ISSLSocketFactoryListener)} setting.
		 */
		SSL_SOCKET_FACTORY,
		/**
		 * This setting protects the {@link HttpConversationManager#addTrustManager(X509TrustManager)} setting.
		 */
		TRUST_MANAGER,
		/**
		 * This setting protects the {@link HttpConversationManager#addKeyManager(X509KeyManager)} setting.
		 */
		KEY_MANAGER,
		/**
		 * This setting protects the {@link HttpConversationManager#setProxyProviderListener(IConnectionConfigurationListener)}.
		 */
		PROXY_PROVIDER,
		/**
		 * This setting protects the {@link HttpConversationManager#setDefaultTextBasedResponseDetector(ITextBasedResponseDetector)} setting.
		 */
		RESPONSE_DETECTOR,
	}

	/**
	 * Runs a conversation flow and releases the reference to it afterwards.
	 */
	private static final class DelegatingRunnable implements Runnable {
		private ConversationFlow flow;
		
		private DelegatingRunnable(final ConversationFlow flow) {
			this.flow = flow;
		}
		
		@Override
		public void run() {
			try {
				this.flow.run();
			} finally {
				// The reference is dropped after the flow finishes, so an executor that keeps this
				// Runnable does not keep the conversation alive.
				this.flow = null;
			}
		}
	}
	
	private static class InstrumentedKeyManager implements X509KeyManager {
		private final ClientLogger logger;
		private final boolean logErrorEnabled;
		private final String managerName;
		private final String conversationName;
		private final URL requestUrl;
		private final X509KeyManager keyManager;
		private final Collection<IClientCertificateObserver> observers;
		
		private InstrumentedKeyManager (final ClientLogger logger, 
				final boolean logErrorEnabled, 
				final String managerName, 
				final String conversationName, 
				final URL requestUrl, 
				final X509KeyManager keyManager, 
				final Collection<IClientCertificateObserver> observers) {
			this.logger = logger;
			this.logErrorEnabled = logErrorEnabled;
			this.managerName = managerName;
			this.conversationName = conversationName;
			this.requestUrl = requestUrl;
			this.keyManager = keyManager;
			this.observers = observers;
		}
		
		@Override
		public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
			final String alias = this.keyManager.chooseClientAlias(keyType, issuers, socket);
			// Observers are told only when the delegate actually chose an alias. An observer's
			// exception is logged and never stops the TLS handshake or the other observers.
			if (alias != null) {
				for (final IClientCertificateObserver cco: observers) {
					try {
						cco.observeClientCertificate(this.managerName, this.conversationName, this.requestUrl, this.keyManager, alias);
					} catch (final Exception e) {
						if (logErrorEnabled) {
							this.logger.logError("Error occured when invoking client certificate observer: " + cco, e);
						}
					}
				}
			}
			return alias;
		}

		@Override
		public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
			return this.keyManager.chooseServerAlias(keyType, issuers, socket);
		}

		@Override
		public X509Certificate[] getCertificateChain(final String alias) {
			return this.keyManager.getCertificateChain(alias);
		}

		@Override
		public String[] getClientAliases(final String keyType, final Principal[] issuers) {
			return this.keyManager.getClientAliases(keyType, issuers);
		}

		@Override
		public String[] getServerAliases(final String keyType, final Principal[] issuers) {
			return this.keyManager.getServerAliases(keyType, issuers);
		}

		@Override
		public PrivateKey getPrivateKey(final String alias) {
			return this.keyManager.getPrivateKey(alias);
		}
	}
	
	private final class ConversationFlow implements Runnable, CancellationCallback {

		private static final String IID_CONVERSATION = "__httpc_conversation";
		private static final String IID_CONVERSATION_ITER = "__httpc_conversationIteration";
		private static final String IID_RESPPROCESS = "__httpc_responsePreProcess";
		private static final String IID_REQTRANSMIT = "__httpc_transmitRequest";
		private static final String IID_REQFILTERS = "__httpc_requestFilterChain";
		private static final String IID_RESPFILTERS = "__httpc_responseFilterChain";
		private static final String IID_RESPEVAL = "_httpc_responseFinalEval";
		private static final String IID_NETWORK = "__httpc_network";

		private final HttpConversationImpl conversation;
		private final ContextImpl conversationContext = new ContextImpl(IContext.Scope.CONVERSATION);
		private final String logTag ="[Conversation -" + CONVERSATION_ID.getAndIncrement() + "] ";
		private volatile boolean cancelledExternally;
		// Number of remaining restarts
		private int restartCount;

		private final Map<String,String> requestHeaders;
		private final Map<String,String> requestParameters;
		private final boolean logDebugEnabled;
		private final boolean logWarningEnabled;
		private final boolean logErrorEnabled;
		
		private final List<IObserver> observers;
		private final X509KeyManager[] keyManagers;
		private final X509TrustManager[] trustManagers;
		
		/**
		 * E2E trace of the current request
		 */
		private E2ETraceRequest traceRequest;
		/**
		 * Number of bytes received during the current request processing 
		 */
		private long responseByteCount;

		private TraceInfo traceInfo;

		private boolean requestHeadersParamsModifiable = true;
		
		private ConversationFlow(final HttpConversationImpl conversation) {
			this.conversation = conversation;
			this.restartCount = conversation.getMaximumRestarts();
			this.requestHeaders = conversation.getRequestHeaders();
			this.requestParameters = conversation.getRequestParameters();
			this.conversationContext.name = conversation.getName();
			this.logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(HttpConversationManager.this.logger.getLogLevel());
			this.logWarningEnabled = ClientLogLevel.WARNING.isEnabled(HttpConversationManager.this.logger.getLogLevel());
			this.logErrorEnabled = ClientLogLevel.ERROR.isEnabled(HttpConversationManager.this.logger.getLogLevel());
			// The observer list is copied under the manager's lock, so observers added later do
			// not affect a conversation that is already running.
			synchronized (HttpConversationManager.this) {
				if (HttpConversationManager.this.observers == null) {
					this.observers = null;
				} else {
					this.observers = new ArrayList<IObserver>(HttpConversationManager.this.observers);
				}
			}
			final Collection<IClientCertificateObserver> ccoCollection = getObserversByType(IClientCertificateObserver.class);
			if(HttpConversationManager.this.keyManagers != null) {
				// The arrays are snapshots taken when the flow is built; managers added later are
				// not seen by running conversations.
				keyManagers = HttpConversationManager.this.keyManagers.toArray(new X509KeyManager[HttpConversationManager.this.keyManagers.size()]);
				// Key managers are wrapped only when client certificate observers exist; otherwise
				// the configured instances are used as they are.
				if(!ccoCollection.isEmpty()) {
					for(int i = 0; i < this.keyManagers.length; i++) {
						this.keyManagers[i] = new InstrumentedKeyManager(HttpConversationManager.this.logger, 
								this.logErrorEnabled,
								getName(), 
								conversation.getName(), 
								conversation.getURL(),
								this.keyManagers[i],
								ccoCollection);
					}
				}
			} else {
				this.keyManagers = null;
			}
			this.trustManagers = HttpConversationManager.this.trustManagers != null ? HttpConversationManager.this.trustManagers.toArray(new X509TrustManager[HttpConversationManager.this.trustManagers.size()]) : null;
		}
		
		// Implements CancellationCallback
		@Override
		public void cancel() {
			this.cancelledExternally = true;
		}

		// Implements CancellationCallback
		@Override
		public boolean isCancelled() {
			return this.cancelledExternally;
		}
		
		/**
		 * Processes the conversation by transmitting the request, awaiting the response, and processing it.
		 */
		@Override
		public void run() {
			try {
				if (ETMChecker.isETMPresent()) {
					ElapsedTimeMeter.getInstance().start(IID_CONVERSATION, "HTTP Conversation Flow", false);
				}
				final URL originalURL = this.conversation.getURL();
				URL url = originalURL;
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "HTTP conversation has been started. Request URL: " + originalURL);
				}
				int iteration = 0;
				while (true) {
					// Iterations are counted from 1. Each redirect or restart adds one, and the
					// time for the previous iteration is stopped first.
					iteration++; // Iterations are counted from 1
					if (ETMChecker.isETMPresent()) {
						if (iteration > 1) {
							ElapsedTimeMeter.getInstance().stop(IID_CONVERSATION_ITER);
						}
						ElapsedTimeMeter.getInstance().start(IID_CONVERSATION_ITER, "Iteration no. " + iteration, false);
					}
					final E2ETrace e2eTrace = Supportability.getInstance().getE2ETrace();
					if(e2eTrace != null){
						this.traceRequest = e2eTrace.startRequest();
						if(this.traceRequest != null){
							this.traceInfo = this.traceRequest.getTraceInfo();
							// The byte counter is reset only when a new trace request exists;
							// without tracing it is not used.
							this.responseByteCount = 0; //Init per-request byte counter
						}
					}
					if (this.logDebugEnabled) {
						logger.logDebug(this.logTag + "HTTP request started.", this.traceInfo);
					}
					final SendEvent sendEvent = new SendEvent();
					// Run request filters.
					if (ETMChecker.isETMPresent()) {
						ElapsedTimeMeter.getInstance().start(IID_REQFILTERS, "Request Filter chain execution", false);
					}
					if (filterRequest(sendEvent)) {
						break;
					}
					HttpURLConnection conn = null;
					// Transmit request.
					try {
						if (ETMChecker.isETMPresent()) {
							ElapsedTimeMeter.getInstance().next(IID_REQTRANSMIT, "Request transmission");
						}
						conn = transmitRequest(sendEvent, url);
						if (conn == null) {
							break;
						}
						final PrepareResponseResult prr = prepareForResponse(conn, sendEvent);
						// Run response filters.
						try {
							if (ETMChecker.isETMPresent()) {
								ElapsedTimeMeter.getInstance().start(IID_RESPFILTERS, "Response Filter chain execution (iteration no. " + iteration + ")", false);
							}
							final int flag = filterResponse(prr);
							if (flag > 0) {
								break;
							} 
							// A negative flag means a restart: the loop starts over from the
							// original URL, not from the last redirect target, and the maps are
							// made writable again.
							if (flag < 0) {
								this.requestHeadersParamsModifiable = true;
								url = originalURL;
								continue;
							}
							// Process response.
							if (ETMChecker.isETMPresent()) {
								ElapsedTimeMeter.getInstance().next(IID_RESPEVAL, "Response final evaluation");
							}
							final int httpResponseCode = prr.receiveEvent.getResponseStatusCode();
							// 304 Not Modified sits inside the 3xx range, so it is excluded
							// explicitly; only the other 3xx codes are treated as redirects and
							// loop back with the new URL, while 304 falls through to normal
							// response processing.
							if (httpResponseCode != 304 && 300 <= httpResponseCode && httpResponseCode < 400) {
								final List<String> strLocations = prr.receiveEvent.getResponseHeaders().get("Location");
								// Zero Location headers, or more than one, make the redirect
								// target ambiguous, so the iteration is ended through the
								// IOException handler below.
								if (strLocations == null || strLocations.size() != 1) {
									throw new IOException("No or more than one location header in redirect message");
								}
								String strLocation = strLocations.get(0);
								if (0 < strLocation.length() && strLocation.charAt(0) == '/') {
									if (0 < url.getPort()) {
										strLocation = url.getProtocol() + "://" + url.getHost() + ":"
												+ url.getPort() + strLocation;
									} else {
										strLocation = url.getProtocol() + "://" + url.getHost() + strLocation;
									}
								}
								url = new URL(strLocation);
								// Validate the new URL if any white-list is set
								if (redirectWhitelist != null && !redirectWhitelist.isValid(url)) {
									throw new InvalidRedirectUrlException(url);
								}
								// transmitRequest closed the header and parameter maps for
								// editing; they are reopened so the filters of the next iteration
								// can change them again.
								this.requestHeadersParamsModifiable = true;
							} else {
								processResponse(prr);
								break;
							}
						} finally {
							if (this.traceRequest != null) {
								this.traceRequest.setByteCountReceived(this.responseByteCount);
								if (this.logDebugEnabled) {
									logger.logDebug(this.logTag + "HTTP response has been processed.", this.traceInfo);
								}
							}
							// Cookie acceptance is switched off while the response stream closes
							// and while the connection disconnects. It is switched back on in a
							// nested finally, so it is restored even if close() throws.
							SAPCookieManager.getInstance().setAcceptingCookies(false); //No cookies are accepted while the stream is closed
							try {
								prr.originalStream.close();
							} finally {
								SAPCookieManager.getInstance().setAcceptingCookies(true); //Enable cookie accepting 
							}
						}
					} catch (IOException e) {
						if (this.conversation.flowListener != null) {
							this.conversation.flowListener.onCommunicationError(e); // Notify this, too
						}
						if (this.logErrorEnabled) {
							logger.logError(this.logTag + "IOException occured during connecting to the server", e, this.traceInfo);
						}
						break;
					} finally {
						if (this.traceRequest != null) {
							this.traceRequest.endRequest();
							if (this.logDebugEnabled) {
								logger.logDebug(this.logTag + "HTTP request finished.", this.traceInfo);
							}
						}
						if(conn != null){
							SAPCookieManager.getInstance().setAcceptingCookies(false); //No cookies are accepted while disconnecting
							try {
								conn.disconnect();
							} finally {
								SAPCookieManager.getInstance().setAcceptingCookies(true); //Enable cookie accepting 
							}
						}
					}
				}
			} finally {
				// onCompletion fires exactly once per conversation, whether it ended by success,
				// cancellation or an exception.
				final IConversationFlowListener flowListener = this.conversation.flowListener;
				if (flowListener != null) {
					flowListener.onCompletion();
				}
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "HTTP conversation has been ended.");
				}
				if (ETMChecker.isETMPresent()) {
					ElapsedTimeMeter.getInstance().stop(IID_CONVERSATION);
				}
			}
		}
		
		private boolean checkExternalCancellation() {
			if (this.cancelledExternally) {
				final IConversationFlowListener flowListener = this.conversation.flowListener;
				if (flowListener != null) {
					flowListener.onExternalCancellation(new CancellationEvent(null));
				}
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "HTTP conversation has been canceled externally.", this.traceInfo);
				}
				return true;
			}
			return false;
		}
		
		private void sendHeaders(final HttpURLConnection conn) {
			for (final Map.Entry<String, String> header : requestHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}

		private boolean filterRequest(final SendEvent sendEvent) {
			// Filter request
			if (HttpConversationManager.this.requestFilters != null) {
				final IRequestFilterChain chain = new IRequestFilterChain() {
					private final Iterator<IRequestFilter> itRequestFilters = HttpConversationManager.this.requestFilters.iterator();

					@Override
					public Object filter() {
						// Filters stop being invoked once an external cancel is seen. Each filter
						// continues the chain by calling filter() on it; a filter that does not
						// call it ends the chain early.
						if (!ConversationFlow.this.cancelledExternally && itRequestFilters.hasNext()) {
							return itRequestFilters.next().filter(sendEvent, this);
						}
						return null;
					}
				};
				final Object result = chain.filter();
				// External cancellation takes precedence over a filter's result, so only one
				// cancellation callback is delivered.
				if (checkExternalCancellation()) {
					return true;
				} else if (result != null) {
					if (this.conversation.flowListener != null) {
						this.conversation.flowListener.onCancellationByRequestFilter(new CancellationEvent(result));
					}
					if (this.logDebugEnabled) {
						logger.logDebug(this.logTag + "HTTP conversation has been canceled by a request filter.", this.traceInfo);
					}
					return true;
				}
			}
			return false;
		}
	
		private HttpURLConnection transmitRequest(final SendEvent sendEvent, final URL url) throws IOException {
			HttpURLConnection conn;
			// Revise proxy
			if (proxyProviderListener != null) {
				conversation.setProxy(proxyProviderListener.onConfigRequired(sendEvent));
			}
			// Open connection
			conn = conversation.openConnection(requestParameters, url);
			if (this.logDebugEnabled) {
				logger.logDebug(this.logTag + "URL connection has been created.", this.traceInfo);
			}
			// Following is https connection specific (prior to connection)
			if (conn instanceof HttpsURLConnection) {
				final HttpsURLConnection secureConn = (HttpsURLConnection) conn;
				// Name verifier
				if (hostnameVerifierListener != null) {
					final HostnameVerifier verifier = hostnameVerifierListener.onConfigRequired(sendEvent);
					if (verifier != null) {
						secureConn.setHostnameVerifier(verifier);
					}
				}
				// Set SSLSocketFactory
				final SSLSocketFactory factory = sslSocketFactoryListener.onFactoryNeeded(sendEvent, this.trustManagers, this.keyManagers);
				if (factory != null) {
					secureConn.setSSLSocketFactory(factory);
				}
			}
			final boolean trace = this.traceRequest != null;
			if (trace) {
				this.traceRequest.markSending();
			}

			final Object result;
			if (this.conversation.requestListener != null) {
				result = this.conversation.requestListener.onRequestHeaderSending(sendEvent);
			} else {
				result = null;
			}
			// A non-null result from onRequestHeaderSending cancels the conversation, unless an
			// external cancellation is already pending; in that case checkExternalCancellation
			// further down reports it.
			if (!sendEvent.isCancelledExternally() && result != null) {
				if (this.conversation.flowListener != null) {
					this.conversation.flowListener.onCancellationByRequestListener(new CancellationEvent(result));
				}
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "HTTP conversation has been canceled by a request listener.", this.traceInfo);
				}
				conn.disconnect();
				return null;
			} else {
				// From this point the header and parameter maps seen through events are read-only,
				// because the headers are about to be written to the connection.
				this.requestHeadersParamsModifiable = false;
				if(trace){
					requestHeaders.put("SAP-PASSPORT", this.traceRequest.getPassportHttpHeader());
					requestHeaders.put("X-CorrelationID", this.traceRequest.getCorrelationIDHttpHeader());
				}
				// The tracing headers are put directly into the backing map, bypassing the
				// read-only view, and are sent on every iteration.
				requestHeaders.put("X-SAP-CorrelationID", Supportability.getInstance().getClientLogManager(HttpConversationManager.this.context).getSMPCorrelationId());
				sendHeaders(conn);
				final OutputStream out = conn.getDoOutput() ? conn.getOutputStream() : null;
				// OutputStream
				final OutputStream filteredOut = out != null ? new HttpRequestOutputStream(this, out) : null;
				// Writer
				OutputStreamWriter writer = null;
				if (out != null) {
					String contentType1 = null;
					String charsetName = null;
					final String contentTypeHeaderValue = requestHeaders.get(HTTP_HEADER_CONTENT_TYPE);
					if (contentTypeHeaderValue != null) {
						String[] headerValueSegments = contentTypeHeaderValue.split(";");											
						if (headerValueSegments.length>0) {
							contentType1 = headerValueSegments[0];
							for(int i=1;i<headerValueSegments.length;i++) {
								if(headerValueSegments[i].trim().startsWith("charset=")) {
									contentType1 = contentType1 + ";" + headerValueSegments[i];
									break;
								}
							}
							final Matcher matcher = CONTENT_TYPE_VALUES_REGEX.matcher(contentType1);
							if (matcher.matches()) {
								// Group 2 holds a quoted charset and group 3 an unquoted one; at
								// most one of them is set.
								charsetName = matcher.group(2);
								if (charsetName == null) {
									charsetName = matcher.group(3);
								}
								if (charsetName != null) {
									charsetName = charsetName.toUpperCase(); // use canonical form in order to avoid issues with different cases
								} else if (contentType1.startsWith("text/")) {
									charsetName = "ISO-8859-1"; // Default value for text/*
								}
								try {
									// Charset.isSupported throws IllegalCharsetNameException for
									// syntactically bad names instead of returning false, hence
									// the catch. An unsupported name simply leaves the writer
									// null.
									if (charsetName != null && Charset.isSupported(charsetName)) {
										writer = new OutputStreamWriter(filteredOut, Charset.forName(charsetName));
									}
								} catch (IllegalCharsetNameException e) {
									if (this.logWarningEnabled) {
										logger.logWarning(this.logTag + "HTTP request Content-type charsetName was =\"" + charsetName + "\" that is illegal", e, this.traceInfo);
									}
								}
							}
						}
					}
				}
				// TransmitEvent
				final TransmitEvent transmitEvent = new TransmitEvent(filteredOut, writer);
				// Check for external cancellation before transmission
				if (checkExternalCancellation()) {
					if (out != null) {
						out.close();
					}
					conn.disconnect();
					return null;
				}
					
				if (trace) {
					// The traced request line always says HTTP/1.1, whatever protocol the
					// connection actually uses.
					final String requestLine = conn.getRequestMethod() + ' ' + url.toExternalForm() + " HTTP/1.1"; 
					this.traceRequest.setRequestLine(requestLine);
					this.traceRequest.setRequestHeaders(requestHeaders);
					if (this.logDebugEnabled) {
						logger.logDebug(this.logTag + "URL connection has been created.", this.traceInfo);
					}
				} 
				boolean cancelled = false;
				Object cancellationResult = null;
				try {
					// With no request listener, the body stream is never written. The finally
					// block still flushes and closes it before the connection is returned.
					if (this.conversation.requestListener == null) {
						return conn;
					}
					cancellationResult = this.conversation.requestListener.onRequestBodySending(transmitEvent);
				} catch (CancellationException e) {
					// A request listener may initiate cancellation by throwing a CancellationException
					cancelled = true;
					if (this.logDebugEnabled) {
						logger.logDebug(this.logTag + "HTTP request has been canceled.", e, this.traceInfo);
					}
				} finally {
					if (writer != null) {
						writer.flush();
					}
					if (out != null) {
						// TODO Logging of request body
						if (trace) {
							// Bytes are counted by the HttpRequestOutputStream wrapper, so
							// anything written straight to the raw stream would not be counted.
							this.traceRequest.setByteCountSent(((HttpRequestOutputStream) filteredOut).getByteCounter());
						}
						out.flush(); // Write completely.
						out.close(); // TODO check if call to
										// out.close also closes
										// its wrapping
										// streams "writer" and
										// others
					} else if (trace) {
						this.traceRequest.setByteCountSent(0);
					}
					if (cancelled || cancellationResult != null) {
						if (this.conversation.flowListener != null) {
							this.conversation.flowListener.onCancellationByRequestListener(new CancellationEvent(cancellationResult));
						}
						if (this.logDebugEnabled) {
							logger.logDebug(this.logTag + "HTTP conversation has been canceled by a request listener.", this.traceInfo);
						}
						conn.disconnect();
						return null;
					}
				}
			}
			
			return conn;
		}
		
		private PrepareResponseResult prepareForResponse(final HttpURLConnection conn, final SendEvent sendEvent) throws IOException {
			// Read response
			int responseCode;

			if (ETMChecker.isETMPresent()) {
				ElapsedTimeMeter.getInstance().next(IID_NETWORK, "Network transmission");
			}
			
			conn.connect();

			if (this.logDebugEnabled) {
				logger.logDebug(this.logTag + "URL connection has been established to the server.", this.traceInfo);
			}
			
			// getResponseCode() blocks until the status line is read, so traceRequest.markSent
			// after it reflects the completed send.
			responseCode = conn.getResponseCode();
			
			// 1) Measure and log request data (size, time)
			final boolean trace = this.traceRequest != null;
			if(trace) {
				this.traceRequest.markSent();
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "HTTP request has been marked as sent.", this.traceInfo);
				}
			}
			if(this.logDebugEnabled) {
				logger.logDebug(this.logTag + "HTTP response code = " + responseCode, this.traceInfo);
			}
			if(trace) {
				this.traceRequest.setReturnCode(""+responseCode);
				this.traceRequest.markReceiving();
			}
			// Prepare response stream
			// InputStream
			final InputStream originalIn;
			// Status 400 and above have their body on getErrorStream(); getInputStream() would
			// throw for these. The error stream may be null when there is no body.
			if (responseCode >= 400) {
				originalIn = conn.getErrorStream();
			} else {
				originalIn = conn.getInputStream();
			}
			if (ETMChecker.isETMPresent()) {
				ElapsedTimeMeter.getInstance().next(IID_RESPPROCESS, "Response processing");
			}
			
			InputStream in;
			in = originalIn;
			// Order is important: this.responseByteCount should be updated before E2ETraceRequest.markReceived is called
			if(trace) {
				in = new MonitoringInputStream(in); //Updates responseByteCount for each IO op
			}
			in = new LinearBufferedInputStream(in, 8192); //Extra inner buffering is needed because charset detection may read a few bytes of data first before the determination is made.			
			if(trace) {
				this.traceRequest.markReceived();
			}
			// The buffered stream, not the connection's own stream, becomes originalStream in the
			// result. Closing it in run() closes the whole chain.
			final InputStream filteredIn = new HttpResponseInputStream(this, in); // Stream handed to the listeners
			// InputStreamReader
			InputStreamReader reader=null;
			String contentType = null;
			String charsetName = null;
			
			// try to guess the content type from the Content-Type header value and the default charset
			final String contentTypeValue = conn.getHeaderField(HTTP_HEADER_CONTENT_TYPE);
			if (this.logDebugEnabled) {
				logger.logDebug(this.logTag + "Inspecting Content-Type header for charset: " + contentTypeValue, this.traceInfo);
			}
			if (contentTypeValue != null) {
				String[] headerValueSegments = contentTypeValue.split(";");											
				if (headerValueSegments.length>0) {
					contentType = headerValueSegments[0];
					for(int i=1;i<headerValueSegments.length;i++) {
						if(headerValueSegments[i].trim().startsWith("charset=")) {
							contentType = contentType + ";" + headerValueSegments[i];
							break;
						}
					}
					// This matches the full header value, not the trimmed contentType built just
					// above, so that loop's result is overwritten by group(1) whenever the match
					// succeeds.
					final Matcher matcher = CONTENT_TYPE_VALUES_REGEX.matcher(contentTypeValue);
					if (matcher.matches()) {
						contentType = matcher.group(1);
						charsetName = matcher.group(2);
						if (charsetName == null) {
							charsetName = matcher.group(3);
						}
						if (charsetName != null) {
							charsetName = charsetName.toUpperCase(); // use canonical form in order to avoid issues with different cases
						} else if (contentType.startsWith("text/")) {
							charsetName = "ISO-8859-1"; // Default value for text/*
						}
						if(charsetName!=null) {
							try {
								if (Charset.isSupported(charsetName)) {
									reader = new InputStreamReader(filteredIn, Charset.forName(charsetName));
								}
							} catch (IllegalCharsetNameException e) {
								if (this.logWarningEnabled) {
									logger.logWarning(this.logTag + "HTTP response Content-type charsetName was =\"" + charsetName + "\" that is illegal", e, this.traceInfo);
								}
							}
						}
					}
				}
			}
			if (this.logDebugEnabled) {
				if(charsetName!=null) {
					logger.logDebug(this.logTag + "Charset after inspection of Content-Type header: " + charsetName, this.traceInfo);
				} else {
					logger.logDebug(this.logTag + "No charset could be detected from the Content-Type header.", this.traceInfo);
				}
			}
			if (trace) {
				final Map<String, List<String>> respHeaders = conn.getHeaderFields();	
				final Map<String,String> traceRespHeaders = new HashMap<String, String>();
				for(String header : respHeaders.keySet()) {
					traceRespHeaders.put(header, respHeaders.get(header).toString()); //TODO might need to use StringUtils or Text Utility to transform the list to a comma separated list
				}
				this.traceRequest.setResponseHeaders(traceRespHeaders);
			}
			// Then try to guess the charset from the response content.
			final CompositeTextBasedResponseDetector detector = this.conversation.internalGetTextBasedResponseDetector();
			//the detection is only executed if InputStreamReader could not be built from the Content-Type header above
			if((reader==null)&&(detector != null)) {
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "Attempting charset recognition using charset detector.", this.traceInfo);
				}
				// be sure to keep a reference to the buffered stream in order to allow detectors to read directly from it
				detector.useInputStream(in);
				final ReceiveEvent receiveEventTmp = new ReceiveEvent(
					sendEvent,
					conn.getURL(),
					responseCode,
					contentType,
					conn.getHeaderFields(), 
					filteredIn,
					null);
				final Charset charset = detector.performDetection(receiveEventTmp);
				if (charset != null) {
					reader = new InputStreamReader(filteredIn, charset);
					if (this.logDebugEnabled) {
						logger.logDebug(this.logTag + "Detected charset using detector: " + charset, this.traceInfo);
					}
				} else if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "No charset could be detected using detector", this.traceInfo);
				}
			}
			return new PrepareResponseResult(
					in, 
					new ReceiveEvent(
						sendEvent, 
						conn.getURL(), 
						responseCode, 
						contentType, 
						conn.getHeaderFields(), 
						filteredIn, 
						reader));
		}

		private final class PrepareResponseResult { //TODO: no protection...
			private final InputStream originalStream;
			private final ReceiveEvent receiveEvent;
			
			private PrepareResponseResult(
					final InputStream originalStream, 
					final ReceiveEvent receiveEvent) {
				this.originalStream = originalStream;
				this.receiveEvent = receiveEvent;
			}
		}

		/**
		 * Filters the response and returns an indicator: if negative, then the request should be restarted; if
		 * positive, then the request should be cancelled; zero if
		 * the request should proceed to process the response.
		 */
		private int filterResponse(final PrepareResponseResult prr) throws IOException {
			if (HttpConversationManager.this.responseFilters == null) {
				return 0;
			}
			// Process response filter chain first
			if (this.logDebugEnabled) {
				logger.logDebug(this.logTag + "Invoking request filter chain.", this.traceInfo);
			}
			IResponseFilterChain chain = null;
			final ReceiveEvent event = prr.receiveEvent;
			chain = new IResponseFilterChain() {
				private final Iterator<IResponseFilter> itResponseFilters = HttpConversationManager.this.responseFilters.iterator();
				private boolean first = true;

				@Override
				public Object filter() throws IOException {
					if (!ConversationFlow.this.cancelledExternally && itResponseFilters.hasNext()) {
						if (this.first) {
							this.first = false;
						} else {
							// Every response filter after the first starts at the position left by
							// the previous reset. mark(Integer.MAX_VALUE) lets a filter read as
							// much as it wants, and the reset in finally rewinds the stream for
							// the next filter and for the response listener. The stream that is
							// marked is the buffered stream built in prepareForResponse, so it
							// must support mark/reset.
							prr.originalStream.reset();
						}
						prr.originalStream.mark(Integer.MAX_VALUE);
						try {
							return itResponseFilters.next().filter(event, this);
						} finally {
							prr.originalStream.reset();
						}
					}
					return null;
				}
			};
			final Object result = chain.filter();
			if (this.logDebugEnabled) {
				logger.logDebug(this.logTag + "Finished request filter chain.", this.traceInfo);
			}
			// Check for external cancellation
			if (checkExternalCancellation()) {
				return +1;
			}
			// Analyze the response filter chain result
			final IConversationFlowListener flowListener = this.conversation.flowListener;
			if (result == IResponseFilter.RESTART_SIGNAL) {
				// restartCount starts at the conversation's maximum and counts down. With a
				// maximum of 3, the fourth RESTART_SIGNAL cancels the conversation and calls
				// onMaximumRestartsReached.
				if (this.restartCount == 0) {
					if (flowListener != null) {
						flowListener.onMaximumRestartsReached(new CancellationEvent(result));
					}
					if (this.logDebugEnabled) {
						logger.logDebug(this.logTag + "HTTP conversation restart maximum (" + this.conversation.getMaximumRestarts() + ") reached.", this.traceInfo);
					}
					return +1;
				} else { // Restarting - recursive transmission loop does not hog stack
					this.restartCount--;
					return -1;
				}
			} else if (result != null) {
				if (flowListener != null) {
					flowListener.onCancellationByResponseFilter(new CancellationEvent(result));
				}
				if (this.logDebugEnabled) {
					logger.logDebug(this.logTag + "HTTP conversation has been canceled by a response filter.", this.traceInfo);
				}
				return +1;
			} 
			return 0;
		}

		/**
		 * Processes parsed response data.
		 */
		private void processResponse(final PrepareResponseResult prr) throws IOException {
			// Process response
			if (checkExternalCancellation()) {
				return;
			}
			this.conversation.responseListener.onResponseReceived(prr.receiveEvent);
		}
	
		private final class CancellationEvent extends BaseEvent implements ICancellationEvent {
			private final Object result;
			
			private CancellationEvent(final Object result) {
				this.result = result;
			}
			
			@Override
			public Object getResult() {
				return this.result;
			}
		} 
	
		private final class ReceiveEvent extends BaseEvent implements IReceiveEvent {
			private final ISendEvent sendEvent;			
			private final URL responseUrl;
			private final int responseStatusCode;
			private final String responseContentType;
			private final Map<String, List<String>> responseHeaders;
			private final InputStream stream;
			private final InputStreamReader reader;
			
			private ReceiveEvent(
					final ISendEvent sendEvent, 
					final URL responseUrl, 
					final int responseStatusCode, 
					final String responseContentType,
					final Map<String, List<String>> responseHeaders, 
					final InputStream stream, 
					final InputStreamReader reader) throws IOException {
				this.sendEvent = sendEvent;
				this.responseUrl = responseUrl;
				this.responseStatusCode = responseStatusCode;
				this.responseContentType = responseContentType;
				// Queries on HTTP headers should be case-insensitive
				this.responseHeaders = new TreeMap<String,List<String>>(String.CASE_INSENSITIVE_ORDER);
				for (final Map.Entry<String, List<String>> entry: responseHeaders.entrySet()) {
					// HttpURLConnection reports the status line under a null key; it is stored
					// under "" because a TreeMap with a comparator rejects null keys.
					this.responseHeaders.put(entry.getKey() == null ? "" : entry.getKey(), entry.getValue());
				}
				this.stream = stream;
				this.reader = reader;
			}
			
			@Override
			public ISendEvent getSendEvent() {
				return this.sendEvent;
			}
			
			@Override
			public URL getResponseURL() {
				return this.responseUrl;
			}
			
			@Override
			public int getResponseStatusCode() {
				return this.responseStatusCode;
			}
			
			@Override
			public Map<String, List<String>> getResponseHeaders() {
				return this.responseHeaders;
			}
			
			@Override
			public InputStream getStream() {
				return this.stream;
			}
			
			@Override
			public InputStreamReader getReader() {
				return this.reader;
			}
			
			@Override
			public String getContentType() {
				return this.responseContentType;
			}
		}
	
		private final class TransmitEvent extends SendEvent implements ITransmitEvent {
			private final OutputStream stream;
			private final OutputStreamWriter writer;
	
			private TransmitEvent(final OutputStream stream, final OutputStreamWriter writer) {
				this.stream = stream;
				this.writer = writer;
			}
			
			@Override
			public OutputStream getStream() {
				return this.stream;
			}
			
			@Override
			public OutputStreamWriter getWriter() {
				return this.writer;
			}
		}
		
		private class SendEvent extends BaseEvent implements ISendEvent {
			@Override
			public final URL getRequestURL() {
				return conversation.getURL();
			}
			
			@Override
			public Map<String, String> getRequestHeaders() {
				// Each call wraps the live map; writes made while the maps are modifiable change
				// the conversation's headers themselves.
				return new InternalMap<String, String>(requestHeaders);
			}
	
			@Override
			public Map<String, String> getRequestParameters() {
				return new InternalMap<String, String>(requestParameters);
			}
			
			@Override
			public HttpMethod getMethod() {
				return conversation.getMethod();
			}
			
			/**
			 * Map view which becomes read-only once the request headers and parameters may no longer be modified.
			 */
			private class InternalMap<K,V> implements Map<K,V> { 
				private final Map<K,V> originalMap;
				private final Map<K,V> closedMap;
				
				private InternalMap(final Map<K,V> protectedMap) {
					this.originalMap = protectedMap;
					this.closedMap = Collections.unmodifiableMap(protectedMap);
				}

				@Override
				public void clear() {
					getMap().clear();
				}

				@Override
				public boolean containsKey(final Object key) {
					return getMap().containsKey(key);
				}

				@Override
				public boolean containsValue(final Object value) {
					return getMap().containsValue(value);
				}

				@Override
				public Set<java.util.Map.Entry<K, V>> entrySet() {
					return getMap().entrySet();
				}

				@Override
				public boolean equals(final Object object) {
					return getMap().equals(object);
				}

				@Override
				public V get(final Object key) {
					return getMap().get(key);
				}

				@Override
				public int hashCode() {
					return getMap().hashCode();
				}

				@Override
				public boolean isEmpty() {
					return getMap().isEmpty();
				}

				@Override
				public Set<K> keySet() {
					return getMap().keySet();
				}

				@Override
				public V put(final K key, final V value) {
					return getMap().put(key, value);
				}

				@Override
				public void putAll(final Map<? extends K, ? extends V> map) {
					getMap().putAll(map);
				}

				@Override
				public V remove(final Object key) {
					return getMap().remove(key);
				}

				@Override
				public int size() {
					return getMap().size();
				}

				@Override
				public Collection<V> values() {
					return getMap().values();
				}
				
				private Map<K,V> getMap() {
					// The view is chosen on every call, so a map handed out earlier becomes
					// read-only once the flag is cleared and writable again after a redirect or
					// restart.
					return requestHeadersParamsModifiable ? originalMap : closedMap;
				}
				
			}
		}
	
		private class BaseEvent implements IBaseEvent {
			@Override
			public final IContext getManagerContext() {
				return managerContext;
			}

			@Override
			public final IContext getConversationContext() {
				return conversationContext;
			}
			
			@Override
			public final boolean isCancelledExternally() {
				return cancelledExternally;
			}

			@Override
			public <T extends IObserver> Collection<T> getObserversByType(final Class<T> clazz) {
				return ConversationFlow.this.getObserversByType(clazz);
			}
		}
		
		private <T extends IObserver> Collection<T> getObserversByType(final Class<T> clazz) {
			final List<T> filtered;
			if (this.observers == null) {
				filtered = new ArrayList<T>();
			} else if (clazz == null) {
				// A null class returns every observer. The unchecked cast is sound only because T
				// is IObserver in that case.
				filtered = (List<T>) new ArrayList<IObserver>(this.observers);
			} else {
				filtered = new ArrayList<T>();
				for (final IObserver o : this.observers) {
					// Matching uses the runtime class, so observers that implement a subinterface
					// are included.
					if (clazz.isAssignableFrom(o.getClass())) {
						filtered.add((T) o);
					}
				}
			}
			return filtered;
		}

		private final class MonitoringInputStream extends FilterInputStream { //TODO e2eTraceRequest not thread-safe use for read and load?
	
			protected MonitoringInputStream(final InputStream in) {
				super(in);
			}
	
			@Override
			public int read() throws IOException {
				final int c = super.read();
				// A return of -1 marks end of stream and is not counted; only positive bulk reads
				// add to the total.
				if(c >= 0){
					responseByteCount++;
				}
				return c;
			}
	
			@Override
			public int read(final byte[] buffer, final int offset, final int length) throws IOException {
				final int result = super.read(buffer, offset, length);
				if(result > 0) {
					responseByteCount += result;
				}
				return result;
			}
			
		}
	}
	
}
