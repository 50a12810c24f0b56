/*
 * Queues outgoing network requests and hands them to a pool of connection-handler threads, which
 * are created by reflection from a class name read from preferences. makeRequest can attach
 * end-to-end trace data and a passport header. It then lazily starts the handlers and a single
 * success-notification thread, and appends the request to a high-priority or normal Vector.
 * getRequest dequeues, draining the high-priority Vector before the normal one. sendOnSuccess
 * stores an x-csrf token and cookies in static fields of SDMBaseRequest, then queues the listener
 * callback on the notifier thread. terminate empties both queues and discards the handlers, so the
 * next request starts a new set using the class name current at that moment.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.util.Log;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sap.smp.client.version.connectivity.ComponentVersion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

/**
 * Also listens to preference changes, so a new handler class name or passport flag replaces the
 * cached field values.
 */
@Deprecated
public class SDMRequestManager implements ISDMRequestManager,
		ISDMPreferenceChangeListener {
	
	protected static final String TAG = "SDMConnectivity";
	protected static final String LOG_TAG = "com.sap.mobile.lib.sdmconnectivity";
	/**
	 * Upper bound on handler threads; the constructor clamps with the same literal value, 4.
	 */
	public static final int MAX_THREADS = 4;
	private final ISDMPreferences mPreferences;
	private int mThreads;
	protected ISDMLogger mLogger = null;
	/**
	 * One handler per thread slot. It is null until prepareSocketHandler first runs and again
	 * after terminate, and that null is what triggers a fresh start. A slot stays null if its
	 * constructor call threw.
	 */
	protected ISDMConnectionHandler mMainHandler[];

	private ISDMConnectivitiyParameters mParameters = null;
	/**
	 * Default used when the preference read fails; sendOnSuccess also compares against this exact
	 * name to decide whether to capture cookies.
	 */
	protected String mMainHandlerClassName = "com.sybase.mobile.lib.client.IMOConnectionHandler";
	protected boolean mPassportEnabled = false;
	/**
	 * Timing scratch values shared by every timed section on whichever thread runs it; only
	 * written when the logger's level is 1 or lower.
	 */
	private volatile long mPerfStart = 0;
	private volatile long mPerfValue = 0;
	int prevThreadSelected = 0;

	/**
	 * Normal-priority queue. It holds single ISDMRequest objects and whole ISDMBundleRequest
	 * objects, hence the Object element type; a bundle counts as one entry.
	 */
	protected Vector<Object> mQueue = new Vector<Object>();
	/**
	 * Requests with priority 3; getRequest always serves these before anything in mQueue.
	 */
	protected Vector<ISDMRequest> mHQueue = new Vector<ISDMRequest>();
	protected SuccessThread successNotifier = null;
	/**
	 * Static, so one listener is shared by every manager instance; replaced by
	 * setAuthenticationChallengeListener.
	 */
	public static AuthenticationChallengeListener authenticationListener;
	SSLChallengeListener sslListener;
	MutualSSLChallengeListener msslListener;
	static {
		Log.i(TAG, ComponentVersion.getAllInfo());
	}

	/**
	 * Adapts the application's mutual-SSL listener to HttpsTrustManager's client-certificate
	 * callback; the name argument is ignored and the wrapped listener alone picks the certificate.
	 */
	@Deprecated
	public static final class MutualSSLChallengeListener implements HttpsTrustManager.ClientCertListener {
		private SDMHttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener = null;

		@Override
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate(String cname) {
			HttpsTrustManager.HttpsClientCertInfo hcc = msslchallenge_Listener.getClientCertificate();
			return hcc;
		}

		private void setmSSLChallenge(
				SDMHttpChannelListeners.IMutualSSLChallengeListener htp_listener) {
			this.msslchallenge_Listener = htp_listener;

		}
	}

	/**
	 * Adapts the application's server-trust listener to HttpsTrustManager; the wrapped listener's
	 * Boolean is unboxed, so a null answer throws NullPointerException.
	 */
	@Deprecated
	public static final class SSLChallengeListener implements HttpsTrustManager.TrustManagerListener {
		private SDMHttpChannelListeners.ISSLChallengeListener sslchallenge_Listener = null;

		@Override
		public boolean checkServerTrusted(
				X509Certificate[] paramArrayOfX509Certificate) {
			Boolean result = sslchallenge_Listener
					.isServerTrusted(paramArrayOfX509Certificate);
			return result.booleanValue();
		}

		private void setsslChallenge(
				SDMHttpChannelListeners.ISSLChallengeListener htp_listener) {
			this.sslchallenge_Listener = htp_listener;
		}
	}

	/**
	 * Forwards the scheme and response unchanged to the application listener and returns its
	 * credential as-is.
	 */
	@Deprecated
	public static final class AuthenticationChallengeListener implements
			SDMHttpChannelListeners.IAuthenticationChallengeListner {
		private SDMHttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener = null;

		@Override
		public SDMHttpChannelListeners.ICredential OnAuthenticationFailed(
				SDMHttpChannelListeners.Authenticationschema authScheme,
				HttpResponse response) {
			SDMHttpChannelListeners.ICredential credential = this.httpauthentication_Listener
					.OnAuthenticationFailed(authScheme, response);
			return credential;
		}

		private void setAuthenticationChallenge(
				SDMHttpChannelListeners.IAuthenticationChallengeListner htp_listener) {
			this.httpauthentication_Listener = htp_listener;
		}
	}

	/**
	 * Captures one success callback so it can run later on SuccessThread. The constructor calls
	 * li.toString(), so li must be non-null; a null request is logged as a push.
	 */
	protected class SuccessObject {
		private final ISDMNetListener listener;
		private final ISDMRequest request;
		private final ISDMResponse response;

		SuccessObject(ISDMNetListener li, ISDMRequest rq, ISDMResponse rp) {
			listener = li;
			request = rq;
			response = rp;

			StringBuilder str = new StringBuilder();
			str.append("A SuccessObject has born");
			str.append(" Listener:");
			str.append(li.toString());
			str.append(" Request:");
			str.append((rq == null) ? "null (push)" : rq.toString());
			str.append(" Response:");
			str.append((rp == null) ? "null" : rp.toString());
			if (mLogger.getLogLevel() <= 3) {
				mLogger.d(TAG, str.toString());
			}
		}

		/**
		 * Any exception from the listener is caught and logged, so one failing callback cannot
		 * stop the notifier thread. At log level 1 or lower the onSuccess call is timed.
		 */
		public void execute() {
			try {
				StringBuilder str = new StringBuilder();
				str.append("Notifying ");
				str.append(listener.toString());
				str.append(" with response:");
				str.append((response == null) ? "null!" : response.toString());
				if (mLogger.getLogLevel() <= 3) {
					mLogger.d(TAG, str.toString());
				}

				if (mLogger.getLogLevel() <= 1) {
					mPerfStart = System.currentTimeMillis();
				}
				listener.onSuccess(request, response);
				if (mLogger.getLogLevel() <= 1) {
					mPerfValue = System.currentTimeMillis() - mPerfStart;
					mLogger.p(TAG, "Listener notification was done in " + mPerfValue + "ms");
				}
			} catch (Exception ex) {
				mLogger.e(TAG, "Error during calling OnSuccess()!", ex);
			}
		}
	}

	/**
	 * Single consumer thread: producers add to the lock-free queue and then wake it through its
	 * own monitor. run polls one item at a time and waits when the queue is empty.
	 */
	@Deprecated
	protected static class SuccessThread extends Thread {

		private boolean run = true;
		private final ConcurrentLinkedQueue<SuccessObject> queue = new ConcurrentLinkedQueue<SuccessObject>();

		private SuccessThread() {
			setName("SDMSuccessThread");
		}

		/**
		 * Overloads Object.notify(); the inner no-argument call is the monitor notify that wakes
		 * run() out of wait().
		 */
		public void notify(SuccessObject so) {
			queue.add(so);

			synchronized (this) {
				notify();
			}
		}

		/**
		 * Drops pending callbacks and clears the flag. The wake-up lets run() leave wait() and
		 * re-check the flag, ending the loop.
		 */
		public void die() {
			queue.clear();
			run = false;
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void run() {
			while (run) {
				SuccessObject so = queue.poll();
				if (so != null) {
					so.execute();
				} else {
					// Empty queue: block until notify(SuccessObject) or die wakes the thread; an
					// interrupt just loops back to the flag check.
					try {
						synchronized (this) {
							wait();
						}
					}catch (InterruptedException e) {
						// don't care
					}
				}
			}

		}

	}

	/**
	 * This method creates the "SDMRequestManager" class
	 */
	public SDMRequestManager(ISDMLogger aLogger, ISDMPreferences aPreferences,
			ISDMConnectivitiyParameters aParameters, int aThreads) {
		super();

		// The logger is validated first because the null-preferences path below already logs
		// through it.
		if (aLogger == null) {
			throw new IllegalArgumentException(
					"Argument 'logger' must not be null.");
		} else {
			mLogger = aLogger;
		}

		mParameters = aParameters;
		mPreferences = aPreferences;

		if (mPreferences == null) {
			mLogger.wtf(TAG,
					"Preferences can not be null!!! SDMRequestManager will not work.");
			throw new IllegalArgumentException(
					"Preferences can not be null!!! SDMRequestManager will not work.");
		} else {
			// Registers for three keys, but onPreferenceChanged only changes state for the handler
			// class name and the passport flag.
			mPreferences.registerPreferenceChangeListener(
					"SDM_LOG_LEVEL", this);
			mPreferences.registerPreferenceChangeListener(
					"SDM_CONNECTIVITY_HANDLER_CLASS_NAME", this);
			mPreferences.registerPreferenceChangeListener(
					"SAPPASSPORT_ENABLED", this);
		}

		// Clamps the thread count to 1..4, for example 10 becomes 4, 0 or -2 becomes 1, and 3
		// stays 3.
		if (aThreads > 4) {
			mThreads = 4;
		} else {
			mThreads = aThreads;
		}

		if (mThreads < 1) {
			mThreads = 1;
		}

		// If a read throws, fields not yet assigned keep their defaults, the built-in handler
		// class name and passport disabled; a failure on the first read also skips the second.
		try {
			mMainHandlerClassName = mPreferences
					.getStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME");
			mPassportEnabled = mPreferences
					.getBooleanPreference("SAPPASSPORT_ENABLED");
		} catch (SDMPreferencesException e) {
			mLogger.e(TAG, "SDMPreferences error!", e);
		}

		StringBuilder str = new StringBuilder();
		str.append("Starting SDMRequestManager with");

		str.append(" Logger:");
		str.append(aLogger.getClass().getName());

		str.append(" Preferences:");
		str.append((aPreferences == null) ? "null!" : aPreferences.toString());

		str.append(" ConnectivityParameters:");
		str.append((aParameters == null) ? "null!" : aParameters.toString());

		if (mLogger.getLogLevel() <= 3) {
			mLogger.d(TAG, str.toString());
		}
	}

	/**
	 * 
	 * @return ISDMConnectivityParameters
	 * 
	 */
	public ISDMConnectivitiyParameters getConnectivityParameters() {
		return mParameters;
	}

	/**
	 * Returns a new Vector, with the high-priority requests first and then the normal queue in
	 * order; each normal entry is cast to ISDMRequest.
	 */
	@SuppressWarnings("deprecation")
	public synchronized Vector<ISDMRequest> getAllRequests() {
		Vector<ISDMRequest> results = new Vector<ISDMRequest>();
		results.addAll(mHQueue);
		for (int i = 0; i < mQueue.size(); i++) {
			results.add((ISDMRequest) mQueue.elementAt(i));
		}
		return results;
	}

	public synchronized boolean hasRequests() {
		return (mHQueue.size() > 0 || mQueue.size() > 0);
	}

	/**
	 * This method adds the request to the queue of the connection handlers
	 * 
	 */
	public void makeRequest(final ISDMRequest request) {
		// Add request to queue
		if (request != null) {
			// While business-transaction tracing runs, each request gets a fresh trace Request and
			// passport headers before it is queued.
			if (BusTransXmlWriter.getInstance()
					.isBusinessTransactionTracingStarted()) {
				Request iRequest = new Request();
				request.setE2eRequest(iRequest);
				addPassport(request);
			}
			try {
				// Lazily starts the handlers and the notifier, with cleanup-on-error enabled and
				// no forced thread timeout.
				prepareSocketHandler(true, false);
			} catch (InvalidHandlerClassException ihce) {

				// The handler class could not be loaded, so the request is not queued. Its
				// listener gets onError with state 5 and the exception on a new thread, never on
				// the caller's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ISDMRequestStateElement rse = new SDMRequestStateElement(
								5, ihce);
						ISDMNetListener listener = request.getListener();
						if (listener != null) {
							listener.onError(request, null, rse);
						}

					}
				}).start();
				return;

			}
			// Priority 3 goes to the high-priority queue; any other value goes to the normal
			// queue.
			if (request.getPriority() == 3) {
				mHQueue.add(request);
			} else {
				mQueue.add(request);
			}

			StringBuilder sb = new StringBuilder();
			sb.append("A ");
			if (request.getPriority() == 3) {
				sb.append("high priority ");
			}

			sb.append("request has been added to the queue.");
			if (mLogger.getLogLevel() <= 3) {
				mLogger.d(TAG, sb.toString());
			}
		}
	}

	public void makeRequest(final ISDMBundleRequest aBundleRequest) {
		if (aBundleRequest != null) {
			final ISDMRequest[] requests = aBundleRequest.getRequests();

			// A bundle with a null or empty request array is ignored silently.
			if (requests == null || requests.length == 0) {
				return;
			}
			if (BusTransXmlWriter.getInstance()
					.isBusinessTransactionTracingStarted()) {
				// Rebuilds the bundle from the array snapshot in the same order, so each request
				// now carries its trace Request and passport.
				aBundleRequest.clearRequests();
				for (int i = 0; i < requests.length; i++) {
					ISDMRequest request = requests[i];
					Request iRequest = new Request();
					request.setE2eRequest(iRequest);
					addPassport(request);
					aBundleRequest.addRequest(request);
				}
			}

			try {
				prepareSocketHandler(true, false);
			} catch (InvalidHandlerClassException ihce) {
				// On handler failure every non-null request in the bundle reports the same error
				// to its own listener.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ISDMRequestStateElement rse = new SDMRequestStateElement(
								5, ihce);
						for (ISDMRequest requestFromList : requests) {
							if (requestFromList != null) {

								ISDMNetListener listener = requestFromList
										.getListener();
								if (listener != null) {
									listener.onError(requestFromList, null, rse);
								}
							}
						}

					}
				}).start();
				return;

			}

			// The whole bundle is one normal-priority entry, whatever the priorities of the
			// requests inside it.
			mQueue.add(aBundleRequest);
		}
	}

	/**
	 * This method would return the request Object from the queue
	 * 
	 */
	@SuppressWarnings("deprecation")
	public synchronized Object getRequest() {
		mLogger.p(TAG, "Entering SDMREquestManager.getRequest()");

		Object ret = null;
		// firstElement throws NoSuchElementException on an empty Vector, which is caught, so null
		// comes back when both queues are empty. For example, with mHQueue [A] and mQueue [B, C],
		// successive calls return A, B, C, then null.
		try {
			if (mHQueue.size() > 0) {
				ret = mHQueue.firstElement();
				mHQueue.removeElementAt(0);
			} else {
				ret = mQueue.firstElement();
				mQueue.removeElementAt(0);
			}
		} catch (NoSuchElementException nsee) {
		}

		String s = (ret == null) ? "null." : "a request.";
		mLogger.p(TAG, "Exiting SDMREquestManager.getRequest() with " + s);

		return ret;
	}

	/**
	 * Does nothing while handlers and the notifier exist. The two checks are separate, so the
	 * notifier is created even when handlers already run, but not if startSocketHandler throws.
	 */
	private void prepareSocketHandler(boolean cleanupOnError,
			boolean forceTimeout) throws InvalidHandlerClassException {
		if (mMainHandler == null) {
			mLogger.d(TAG, "Starting connection handler instance(s).");
			startSocketHandler(cleanupOnError, forceTimeout);
		}

		if (successNotifier == null) {

			if (mLogger.getLogLevel() <= 1)
				mPerfStart = System.currentTimeMillis();

			successNotifier = new SuccessThread();
			successNotifier.start();

			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "SuccessThread started in " + mPerfValue + "ms");
			}
		}
	}

	/**
	 * Looks up the public constructor (ISDMRequestManager, ISDMLogger, ISDMPreferences). Lookup
	 * failures become InvalidHandlerClassException before mMainHandler is assigned, so the array
	 * stays null and the next request retries.
	 */
	private void startSocketHandler(boolean cleanupOnError, boolean forceTimeout)
			throws InvalidHandlerClassException {

		if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();

		}
		mLogger.d(TAG, "Connection handler is '" + mMainHandlerClassName
				+ "' threads=" + mThreads);

		// Creating class instance
		Class<?>[] parameterTypes = new Class[] { ISDMRequestManager.class,
				ISDMLogger.class, ISDMPreferences.class };
		Constructor<?> ctor;
		Object[] arglist = new Object[] { this, mLogger, mPreferences };
		try {
			Class<?> clazz = Class.forName(mMainHandlerClassName);
			ctor = clazz.getConstructor(parameterTypes);
			ctor.setAccessible(true);
		} catch (ClassNotFoundException e) {
			mLogger.e(TAG, "Can't find class: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException(
					"Handler class can not be found: "
							+ mMainHandlerClassName, e);
		} catch (SecurityException e) {
			mLogger.e(TAG, "Can't find access class or constructor: "
					+ mMainHandlerClassName, e);
			throw new InvalidHandlerClassException(
					"Handler class or constructor can not be accessed", e);
		} catch (NoSuchMethodException e) {
			mLogger.e(TAG, "Can't find cunstuctor: " + mMainHandlerClassName,
					e);
			throw new InvalidHandlerClassException(
					"No valid constructor can be found for Handler class:  "
							+ mMainHandlerClassName, e);
		}
		mMainHandler = new ISDMConnectionHandler[mThreads];
		for (int i = 0; i < mMainHandler.length; i++) {

			// An exception while creating or starting one handler is only logged, leaving that
			// slot null while the other slots still start. The class must extend Thread because
			// each instance is cast and started.
			try {
				mMainHandler[i] = (ISDMConnectionHandler) ctor
						.newInstance(arglist);

				mMainHandler[i].setCleanupRequestsOnError(cleanupOnError);
				if (mMainHandler[i] instanceof SocketConnectionHandler) {
					((SocketConnectionHandler) mMainHandler[i])
							.setLetThreadTimeOut(forceTimeout);
				}
				((Thread) mMainHandler[i]).start();

			} catch (Exception e) {
				mLogger.e(TAG, "Error calling ctor of " + mMainHandlerClassName, e);
			}
		}

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "SDMRequestManager.startSocketHandler() was done in "
					+ mPerfValue + "ms");
		}
	}

	/**
	 * Clears both queues and terminates each created handler. Nulling the array makes the next
	 * makeRequest start new handlers with the then-current class name; the notifier thread is left
	 * running.
	 */
	public synchronized void terminate() {
		mQueue.removeAllElements();
		mHQueue.removeAllElements();
		mLogger.d(TAG, "RequestManager terminated!");
		if (successNotifier != null) {
		}

		if (mMainHandler != null) {
			for (int i = 0; i < mMainHandler.length; i++) {
				if (mMainHandler[i] != null) {
					mMainHandler[i].terminate();
				}
			}
			mMainHandler = null;
		}
	}

	public ISDMPreferences getPreferences() {
		return mPreferences;
	}

	public ISDMLogger getLogger() {
		return mLogger;
	}

	/**
	 * Unsynchronized sum of both queues; a bundle counts as one.
	 */
	public int getQueueSize() {
		return mQueue.size() + mHQueue.size();
	}

	/**
	 * A null listener skips everything, including token and cookie capture.
	 */
	public void sendOnSuccess(ISDMNetListener li, ISDMRequest rq,
			ISDMResponse rp) {
		if (li != null) {

			// Check for Xcsrf Token and Cookie

			try {

				// The token is stored only when the global x-csrf switch is on, the request method
				// is 1 and the response has an x-csrf-token header; the first header value becomes
				// the static SDMBaseRequest.xsrfToken.
				if (true == SDMConnectivityParameters.isXcsrfEnabled
						.booleanValue()) {
					if (rq.getRequestMethod() == 1) {

						if (rp.containsHeader("x-csrf-token")) {
							// Setting xsrfToken Globally
							SDMBaseRequest.xsrfToken = rp
									.getHeaders("x-csrf-token")[0].getValue();
							// If the Default Handler is Used set the Cookie
							if (mMainHandlerClassName
									.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")) {
								// Setting the COOKIE

								HeaderIterator hIter = new BasicHeaderIterator(
										rp.getAllHeaders(), "set-cookie");

								// Clearing if the setCookie vector already has
								// a cookie

								if (SDMBaseRequest.setCookie.size() != 0) {
									while (!SDMBaseRequest.setCookie.isEmpty()) {
										SDMBaseRequest.setCookie.remove(0);
									}
								}
								while (hIter.hasNext()) {

									SDMBaseRequest.setCookie.add(hIter
											.nextHeader().getValue());
								}

							}
						}
					}
				}

			} catch (Exception e) {
				// Any failure above, such as a null request or response, is only logged; the
				// success notification is still sent.
				mLogger.d(TAG, "either xsrf or set-cookie not obtained from server");
			}

			// Relies on successNotifier having been created by prepareSocketHandler, that is after
			// a successful makeRequest.
			SuccessObject so = new SuccessObject(li, rq, rp);
			successNotifier.notify(so);
			if (mLogger.getLogLevel() <= 3) {
				mLogger.d(TAG, "Sending success notification to " + li.toString());
			}
		}
	}

	/**
	 * Only takes effect the next time handlers are started, after terminate or before the first
	 * request.
	 */
	public final void setMainHandlerClassName(String className) {
		if (mLogger.getLogLevel() <= 3) {
			mLogger.d(TAG, "mainHandlerClassName value old:" + mMainHandlerClassName
					+ " new:" + className);
		}
		mMainHandlerClassName = className;

	}

	/**
	 * Here control method for the interface ISDMPreferenceChangeListener
	 * This method will be called, when ISDMPreferences valuies are changed
	 */
	public void onPreferenceChanged(String key, Object value) {
		// Notifications with a null key or value are ignored; SDM_LOG_LEVEL changes are only
		// logged here.
		if (key != null && value != null) {
			mLogger.d(TAG, "Got preference change notification: '" + key
					+ "' to value '" + value + "'");

			if ("SDM_CONNECTIVITY_HANDLER_CLASS_NAME"
					.equals(key)) {
				mLogger.d(
						TAG,
						"Changing main handler by preference from '"
								+ mMainHandlerClassName + "' to '" + value + "'");
				mMainHandlerClassName = (String) value;
			}
			if ("SAPPASSPORT_ENABLED".equals(key)) {
				// The value must be a Boolean for this key; any other type throws
				// ClassCastException.
				mPassportEnabled = ((Boolean) value).booleanValue();
			}
		}
	}

	/**
	 * Builds a passport with a new transaction GUID plus the root context ID and trace flag from
	 * TraceController, and stores the transaction ID hex on the request. It returns the encoded
	 * passport together with the root context hex as correlation ID.
	 */
	public synchronized PassportAndCorrId getNetPassport(ISDMRequest request) {
		if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();
		}

		IPassport passport = PassportFactory.createPassport();
		IGuid transactionId = GuidGenerator.generateBusinessTransactionId();
		passport.setTransactionId(transactionId);
		passport.setRootContextId(TraceController.getInstance()
				.getRootContextId());
		passport.setTraceFlag(TraceController.getInstance().getTraceFlag());
		String encodedPassport = passport.getEncoded();

		String rootConId = TraceController.getInstance().getRootContextId()
				.getHex();
		String transId = transactionId.getHex();

		request.setTransId(transId);
		PassportAndCorrId ret = new PassportAndCorrId(encodedPassport, rootConId);

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "getNetPassPort() was done in " + mPerfValue + "ms");
		}

		if (mLogger.getLogLevel() <= 3) {
			mLogger.d(TAG, "Returning passport '" + ret.passport
					+ "' with correlation ID '" + ret.corrId + "'");
		}

		return ret;
	}

	/**
	 * Value pair returned by getNetPassport; corrId is the root context ID in hex.
	 */
	public class PassportAndCorrId {
		public String passport = null;
		public String corrId = null;

		public PassportAndCorrId(String passport, String corrId) {
			this.passport = passport;
			this.corrId = corrId;
		}
	}

	/**
	 * Queues the logger's text as a UTF-8 body with request method 2. It goes straight onto the
	 * normal queue, without tracing and without starting handlers.
	 */
	public void sendLog(String url) {
		ISDMRequest logSend = new SDMBaseRequest();
		logSend.setRequestMethod(2);
		logSend.setRequestUrl(url);

		try {
			logSend.setData(mLogger.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			// Should not occur
		}
		mQueue.add(logSend);
	}

	/**
	 * Creates a map when the request has none, then writes it back with setHeaders. For example,
	 * root context hex AB12 and e2eStep 3 give the X-CorrelationID AB12-3-1.
	 */
	public void addPassport(ISDMRequest request) {

		PassportAndCorrId pac = getNetPassport(request);

		Map<String, String> headers = request.getHeaders();
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put("SAP-PASSPORT", pac.passport);
		headers.put("X-CorrelationID",
				TraceController.getInstance().getRootContextId().getHex() + "-"
						+ SDMLogger.e2eStep + "-" + 1);

		request.setPassport(pac.passport);
		request.setHeaders(headers);

		mLogger.d(TAG, "Added Correlation ID and SAP Passport: " + pac.corrId
				+ ", " + pac.passport);
	}

	/**
	 * This method will be called by the application to set a Global authentication listener
	 */
	@SuppressWarnings("deprecation")
	public static void setAuthenticationChallengeListener(
			SDMHttpChannelListeners.IAuthenticationChallengeListner olistener) {
		try {
			authenticationListener = new AuthenticationChallengeListener();
			authenticationListener.setAuthenticationChallenge(olistener);

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Installs the wrapper in HttpsTrustManager's static trust-listener slot, replacing any
	 * previous one.
	 */
	public void setSSLChallengeListener(
			SDMHttpChannelListeners.ISSLChallengeListener olistener) {
		try {
			sslListener = new SSLChallengeListener();
			sslListener.setsslChallenge(olistener);
			HttpsTrustManager.setTrustManagerListener(sslListener);

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}
	
	public void setMutualSSLChallengeListener(
			SDMHttpChannelListeners.IMutualSSLChallengeListener olistener) {
		try {
			// A null listener is rejected by throwing into the local catch, which logs an error
			// and leaves any earlier client-certificate listener installed.
			if (olistener == null) {
				throw new Exception();
			}
			msslListener = new MutualSSLChallengeListener();
			msslListener.setmSSLChallenge(olistener);
			HttpsTrustManager.setClientCertificateListener(msslListener);
			mLogger.i(TAG, "Setting application Client Certificate Listener");
		} catch (Exception ex) {
			mLogger.e(TAG, "Error setting application Client Certificate Listener");
			ex.printStackTrace();

		}

	}
	
	/**
	 * Signals that the connection handler class can not be loaded or instantiated.
	 */
	@Deprecated
	static final class InvalidHandlerClassException extends Exception{
		
		private static final long serialVersionUID = 17593987L;

		public InvalidHandlerClassException(){
			super();
		}
		
		public InvalidHandlerClassException(String message) {
			super(message);
		}

		public InvalidHandlerClassException(Throwable exception) {
			super(exception);
		}

		public InvalidHandlerClassException(String message,
				Throwable exception) {
			super(message, exception);
		}
		
	}
	
}
