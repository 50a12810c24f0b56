/*
 * Queues outgoing requests and hands them to a pool of worker connection handlers, built by
 * reflection from a configurable class name, and delivers success callbacks on one shared notifier
 * thread. makeRequest sorts each request into a priority queue or a normal queue. Once setListener
 * has switched the process to offline mode, a modifying request instead goes to a modifying queue
 * and is also persisted by a background thread. It then calls prepareSocketHandler, which starts a
 * new handler pool only when no running handler serves that queue kind. getRequest dequeues
 * priority entries before normal ones, and sendOnSuccess records token and cookie headers before
 * queuing the listener call. Offline mode, the global listener, the logger, the context and the
 * cached library-probe results are static, so every instance shares them.
 */
package com.sap.mobile.lib.request;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.request.ComponentVersion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

/**
 * Besides queuing, the class carries passport tracing, offline persistence and pending-request
 * clearing, delta-link dispatch, and static wrappers that pass authentication and certificate
 * challenges to application listeners.
 */
@Deprecated
public class RequestManager implements IRequestManager, IPreferenceChangeListener {

	/**
	 * Log tag.
	 */
	protected static final String TAG = "Connectivity";

	/**
	 * Local reference to the Logger.
	 */
	protected static ILogger mLogger = null;

	/**
	 * Global listener, shared by all instances, set by setListener. It receives errors for offline
	 * non-core requests instead of their own listeners.
	 */
	private static INetListener iNetListener = null;

	/**
	 * Becomes true in setListener. While true, makeRequest persists modifying requests, and
	 * terminate and clearPendingRequests drop the persisted table.
	 */
	private static boolean isOffline = false;

	/**
	 * Taken from the preferences in the constructor. setListener can start the pending-request
	 * processor only after at least one instance has set it.
	 */
	private static Context context = null;

	/**
	 * LOAD means the library has not been probed yet. MISSING and PRESENT cache the result of the
	 * Class.forName probe, so each probe runs at most once per class.
	 */
	private static enum LIBRARY {
		LOAD, MISSING, PRESENT
	};

	/**
	 * Probe result for the cache and persistence classes together. Delta-link handling runs only
	 * when it is PRESENT.
	 */
	private static LIBRARY Persistence_Cache_LibraryEnum = LIBRARY.LOAD;

	/**
	 * Probe result for the persistence class alone. It gates offline persisting in
	 * processPersistRequest and table dropping in clearPendingRequests.
	 */
	private static LIBRARY Persistence_LibraryEnum = LIBRARY.LOAD;

	/**
	 * Connection handler instances doing the worker jobs.
	 */
	protected IConnectionHandler[] mMainHandler;

	/**
	 * Local reference to the ConnectivityParameters.
	 */
	private IConnectivityParameters mParameters = null;

	/**
	 * Local reference to the Request queue.
	 */
	protected Vector<Object> mQueue = new Vector<Object>();

	/**
	 * Local reference to the Priority Request queue.
	 */
	protected Vector<IRequest> mHQueue = new Vector<IRequest>();

	/**
	 * Local reference to the Preferences.
	 */
	private final IPreferences mPreferences;

	/**
	 * Local reference to the Clientlogger.
	 */
	private ClientLogger clientLogger = null;

	/**
	 * Local reference to the main connection handler class name.
	 */
	protected String mMainHandlerClassName = "com.sap.mobile.lib.request.SocketConnectionHandler";

	/**
	 * Local variable to hold SappassportEnabled..
	 */
	protected boolean mPassportEnabled = false;

	/**
	 * Replaces the whole vector without locking. Later getRequest(true), hasRequests(true) and
	 * terminate work on whatever vector was set last.
	 */
	@Override
	public void setModifyingRequestQueue(Vector<IRequest> modifyingrequestqueue) {
		this.modifyingRequestQueue = modifyingrequestqueue;
	}

	/**
	 * Local queue to hold Modifying requests.
	 * 
	 */
	protected Vector<IRequest> modifyingRequestQueue = new Vector<IRequest>();

	/**
	 * Performance logging vars.
	 */
	private volatile long mPerfStart = 0;
	/**
	 * Scratch values shared by the level-1 timing logs in several methods, including the notifier
	 * thread. volatile makes their writes visible across threads.
	 */
	private volatile long mPerfValue = 0;

	/**
	 * Constructor with parameters.
	 * 
	 * @param aLogger
	 *            A logger to be used.
	 * @param aPreferences
	 *            Preferences instance to be used.
	 * @param aParameters
	 *            ConnectivityParameters to be used.
	 */
	public RequestManager(ILogger aLogger, IPreferences aPreferences, IConnectivityParameters aParameters, int aThreads) {
		// The logger is checked first because every later step, including reporting a bad
		// preferences argument, logs through it.
		if (aLogger == null) {
			// we don't have any logger, throw an exception
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}
		// A null preferences object is logged as a warning before the exception, since the manager
		// cannot register listeners or read settings without it.
		if (aPreferences == null) {
			// notify the user with the logger
			aLogger.w(TAG, "Preferences can not be null! RequestManager will not work.");
			// and throw also an exception
			throw new IllegalArgumentException("Preferences can not be null! RequestManager will not work.");
		}
		// mLogger is static, so each new instance replaces the logger that every instance and
		// every SuccessObject uses.
		mLogger = aLogger;
		mParameters = aParameters;
		mPreferences = aPreferences;

		String connVersion = "com.sap.smp.request";
		boolean versionLogged = false;
		// Component version info is written once per construction. It goes to the supportability
		// client logger when that is in use and at INFO, otherwise to aLogger when it can log at
		// level 4 or lower.
		try {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger = Supportability.getInstance().getClientLogger(mPreferences.getContext(), connVersion);
				if (ClientLogLevel.INFO.isEnabled(clientLogger.getLogLevel())) {
					clientLogger.logInfo(ComponentVersion.getAllInfo());
					versionLogged = true;
				}
			} else if ((aLogger.canLog()) && aLogger.getLogLevel() <= 4) {
				aLogger.i(connVersion, ComponentVersion.getAllInfo());
				versionLogged = true;
			}
		} finally {
			// The finally block makes sure the version info reaches the platform log if neither
			// logger wrote it, including when the supportability path threw.
			if (!versionLogged) {
				Log.i(connVersion, ComponentVersion.getAllInfo());
			}
		}
		if (aPreferences != null)
			RequestManager.context = aPreferences.getContext();

		if (mPreferences != null) {
			// Three keys are registered, but onPreferenceChanged acts on only the handler class
			// name and the passport flag; a LOG_LEVEL change is only logged.
			mPreferences.registerPreferenceChangeListener("LOG_LEVEL", this);
			mPreferences.registerPreferenceChangeListener("CONNECTIVITY_HANDLER_CLASS_NAME", this);
			mPreferences.registerPreferenceChangeListener("SAPPASSPORT_ENABLED", this);
		}

		// check pool size for sanity
		if (aThreads > 4)
			mThreads = 4;
		else
			mThreads = aThreads;
		// Together with the cap above, mThreads always ends in the range 1 to 4. For example, 7
		// gives 4, 3 stays 3, and 0 or -2 give 1.
		if (mThreads < 1)
			// at least one thread is needed
			mThreads = 1;
		// read Handler class name from preferences in case it was set meanwhile
		try {
			// These reads override the field defaults. If the first read throws, both fields keep
			// their initial values and the error is only logged.
			mMainHandlerClassName = mPreferences.getStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME");
			mPassportEnabled = mPreferences.getBooleanPreference("SAPPASSPORT_ENABLED");
		} catch (PreferencesException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError("Preferences error!", e);
			} else {
				mLogger.e(TAG, "Preferences error!", e);
			}
		}

		// At log level 3 or lower, a one-line summary of the logger class, the preferences and the
		// parameters is logged, with "null!" shown for missing parameters.
		if (mLogger.getLogLevel() <= 3) {
			StringBuilder str = new StringBuilder("Starting RequestManager with");
			str.append(" Logger:");
			str.append(aLogger.getClass().getName());
			str.append(" Preferences:");
			str.append(aPreferences.toString());
			str.append(" ConnectivityParameters:");
			if (aParameters == null)
				str.append("null!");
			else
				str.append(aParameters.toString());
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logDebug(str.toString());
			} else {
				mLogger.d(TAG, str.toString());
			}
		}
	}

	/**
	 * Gets the ConnectivityParameters holding the configurations given.
	 * 
	 * @return IConnectivityParameters
	 */
	@Override
	public IConnectivityParameters getConnectivityParameters() {
		return mParameters;
	}

	/**
	 * Gets all requests in the modifying queue or in the priority and main queues.
	 * 
	 * @return Vector containing all requests in the queue. Empty if the queue is empty.
	 */
	@Override
	public synchronized Vector<IRequest> getAllRequests(boolean isModifyingRequestQueue) {
		// Returns a new vector, so callers can change it without touching the queues. Priority
		// entries come before normal ones, which is the order getRequest dequeues them in.
		Vector<IRequest> results = new Vector<IRequest>();
		if (isModifyingRequestQueue) {
			for (int i = 0; i < modifyingRequestQueue.size(); i++) {
				results.add(modifyingRequestQueue.elementAt(i));
			}
		} else {
			results.addAll(mHQueue);
			for (int i = 0; i < mQueue.size(); i++) {
				results.add((IRequest) mQueue.elementAt(i));
			}
		}
		return results;
	}

	/**
	 * Tells if there are requests in the queues.
	 * 
	 * @return boolean True, if there are items in queue. False if queue is empty.
	 */
	@Override
	public synchronized boolean hasRequests(boolean isModifyingRequestQueue) {
		// The modifying queue is checked alone; otherwise a request in either the priority or the
		// normal queue counts.
		boolean result = false;

		if (isModifyingRequestQueue) {
			if (modifyingRequestQueue.size() > 0)
				result = true;
		} else {
			if (mHQueue.size() > 0 || mQueue.size() > 0)
				result = true;
		}

		return result;
	}

	/**
	 * Processing order matters. The batch body and headers are built first, then the passport is
	 * added, then the request is queued, then delta-link handling runs, and last a handler pool is
	 * made sure to exist for the queue used.
	 */
	@Override
	public void makeRequest(IRequest request) {
		if (null != request) {
			if (isPerformanceLoggingEnabled) {
				pa = PerformanceAgentImpl.getInstance();
				pa.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
			}
			// A batch request has any existing Content-Type replaced by multipart/mixed with the
			// batch boundary, and its POST body is built before queuing.
			if (request instanceof BatchRequest) {
				try {
					HashMap<String, String> headers = (HashMap<String, String>) request.getHeaders();
					if (headers.containsKey("Content-Type")) {
						headers.remove("Content-Type");
					}
					headers.put("Content-Type", "multipart/mixed; boundary=" + BatchRequest.BATCH_BOUNDARY_TEXT);
					request.setHeaders(headers);
					((BatchRequest) request).buildPostBody();
				} catch (ConnectivityException e1) {
					// A build failure is reported to the request's own listener, but the request
					// still continues to the queuing steps below.
					IRequestStateElement rse = new RequestStateElement(5, e1);
					INetListener listener = request.getListener();
					if (listener != null) {
						listener.onError(request, null, rse);
					}
				}
			}

			// Add passport
			if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
				// The passport header is added only while business-transaction tracing is started.
				addPassport(request);
			}

			request.getHeaders();
			boolean isModifyingRequestQueue = false;
			// A request takes the offline path only if all three conditions hold: offline mode is
			// on, its method is not 1, and it is not a core service request. A method-1 request,
			// or any core service request, always goes to the in-memory queues.
			if (isOffline && 1 != request.getRequestMethod() && !request.isCoreServiceRequest()) {

				isModifyingRequestQueue = true;
				processPersistRequest(request);

			} else {
				// add entry to "normal" queue
				if (request.getPriority() == 3) {
					// Priority 3 requests go to mHQueue, which getRequest drains first; every
					// other priority goes to mQueue in arrival order.
					mHQueue.add(request);
				} else {
					mQueue.add(request);
				}

				// The debug message names the priority queue only for priority 3 entries.
				if (mLogger.getLogLevel() <= 3) {
					StringBuilder sb = new StringBuilder();
					sb.append("A ");
					if (request.getPriority() == 3)
						sb.append("high priority ");
					sb.append("request has been added to the in-memory queue.");
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						clientLogger.logDebug(sb.toString());
					} else {
						mLogger.d(TAG, sb.toString());
					}
				}
			}

			// Delta-link handling applies only to method-1 requests that are not core service
			// requests and have not disabled it. It runs after the request is already queued.
			if ((1 == request.getRequestMethod()) && !request.isCoreServiceRequest()
					&& !request.isDeltaHandlingDisabled()) {
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logDebug(" deltaLink Handling");
				} else {
					mLogger.d(TAG, " deltaLink Handling");
				}
				// Both the cache and the persistence classes must load. One missing class marks
				// the pair MISSING for good, and every later request then only logs that delta
				// handling is disabled.
				if (Persistence_Cache_LibraryEnum == LIBRARY.LOAD) {
					try {
						Class.forName("com.sap.mobile.lib.cache.Cache");
						Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
						Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
					} catch (ClassNotFoundException ce) {
						Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
						if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							clientLogger.logDebug(
									"Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
											+ ce);
						} else {
							mLogger.e(
									TAG,
									"Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
											+ ce);
						}

					}
				} else if (Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						clientLogger.logError(
								"Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
					} else {
						mLogger.e(TAG,
								"Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
					}
				}
				// Only a successful probe reaches DeltaLinkHandler; with LOAD or MISSING the
				// request goes out without delta handling.
				if (Persistence_Cache_LibraryEnum == LIBRARY.PRESENT) {
					DeltaLinkHandler.handle(request, mLogger, mPreferences);
				}
			}
			// The queue kind is passed so the pool that gets checked or started serves the queue
			// the request was just added to.
			try {
				// prepare a socket handler to do the worker jobs
				prepareSocketHandler(true, false, isModifyingRequestQueue);
			} catch (InvalidHandlerClassException e) {
				// we could not initialize our worker threads....
				// Notify the listener of the request about the error
				INetListener tmpListener;
				// Offline non-core requests report to the global listener from setListener; all
				// others report to their own listener.
				if (isOffline && !request.isCoreServiceRequest()) {
					tmpListener = getListener();
				} else {
					tmpListener = request.getListener();
				}
				final IRequest request1 = request;
				final INetListener listener = tmpListener;
				// The error is delivered on a new thread, so onError never runs on the caller's
				// thread inside makeRequest.
				new Thread(new Runnable() {
					public void run() {
						final IRequest request = request1;
						IRequestStateElement rse = new RequestStateElement(5, e);

						// Pass the created exception as the 3rd parameter.
						if (null != request) {
							if (listener != null) {
								listener.onError(request, null, rse);
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Queues a request for offline sending and persists it in the background. The persistence
	 * library must be present, or the request is dropped here with only an error logged: it is
	 * neither queued nor persisted.
	 */
	private void processPersistRequest(IRequest request) {

		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug(" creating queue manager");
		} else {
			mLogger.d(TAG, " creating queue manager");
		}
		// The first call probes the library and caches the result, so later calls either skip the
		// probe or return at once with MISSING.
		if (Persistence_LibraryEnum == LIBRARY.LOAD) {
			try {
				Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
				Persistence_LibraryEnum = LIBRARY.PRESENT;
			} catch (ClassNotFoundException ce) {
				Persistence_LibraryEnum = LIBRARY.MISSING;
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logError(
							"Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
									+ ce);
				} else {
					mLogger.e(TAG,
							"Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
									+ ce);
				}
				return;
			}
		} else if (Persistence_LibraryEnum == LIBRARY.MISSING) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError(
						"Persistence library is missing. Please add persistence library when offline is enabled. ");
			} else {
				mLogger.e(TAG,
						"Persistence library is missing. Please add persistence library when offline is enabled. ");
			}
			return;
		}

		// set Blob ID as this request will be handled by blob store
		request.setBlobId(UUID.randomUUID().toString());
		// offline
		modifyingRequestQueue.add(request);
		// The request is already in modifyingRequestQueue with a fresh random blob ID before the
		// thread starts, so getRequest(true) can return it while persistence is still running.
		final String requestURL = request.getRequestUrl();
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// The table name is the URL cut after its fourth slash-separated part. An
						// empty result skips persisting and also skips the notify below.
						String appId = getTableName(requestURL);
						if (!"".equalsIgnoreCase(appId)) {
							if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
								clientLogger.logDebug("appID" + appId);
							} else {
								mLogger.d(TAG, "appID" + appId);
							}

							DBWrapper dbManager = new DBWrapper(mLogger, mPreferences.getContext(), appId);
							// The persisted object holds the request, a copy of all preferences
							// and the connectivity parameters. Persisting happens under the
							// request's monitor, so the notify wakes only a thread that waits on
							// the same request object.
							synchronized (request) {
								IRequest requetsObj = request;
								Map props = mPreferences.getAllPreferences();
								IConnectivityParameters connparam = mParameters;
								SerializableOfflineObject obj = new SerializableOfflineObject(requetsObj,
										props, connparam);
								dbManager.persistRequest(obj);
								if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
									clientLogger.logDebug("Notifying waiting thread for " + request.getBlobId());
								} else {
									mLogger.d(TAG, "Notifying waiting thread for " + request.getBlobId());
								}

								// Wakes a thread waiting on this request, with the log showing
								// which blob ID was stored.
								request.notify();
							}

						}
					} catch (PreferencesException e) {

						if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							clientLogger.logError(" Unable to persist request" + e);
						} else {
							mLogger.e(TAG, " Unable to persist request" + e);
						}
						// A preferences error and any other exception end the same way: the error
						// is logged, waiters are woken, and the global listener is told.
						reportPersistFailure(request, e);

					} catch (Exception e) {
						if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							clientLogger.logError(" Error occured.Unable to persist request" + e);
						} else {
							mLogger.e(TAG, " Error occured.Unable to persist request" + e);
						}
						reportPersistFailure(request, e);
					}
				}
			}).start();

		} catch (Exception e1) {
			// This catches only a failure to create or start the thread; errors inside the thread
			// are handled by its own catch blocks.
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError("Persistence exception in RequestManager " + e1);
			} else {
				mLogger.e(TAG, "Persistence exception in RequestManager " + e1);
			}
		}

	}

	/**
	 * Wakes any waiter first, so a thread waiting on the request is not left blocked after a
	 * failed persist, then reports code 5 to the global listener rather than the request's own.
	 */
	private void reportPersistFailure(IRequest request, Exception e) {
		synchronized (request) {
			request.notify();
		}
		INetListener listener = getListener();
		if (listener != null) {
			listener.onError(request, null, new RequestStateElement(5, e));
		}
	}

	/**
	 * Applies the single-request rules to each bundled request in turn. Batch building and its
	 * Content-Type rewrite are not done here.
	 */
	@Override
	public void makeRequest(IBundleRequest aBundleRequest) {

		if (null != aBundleRequest) {
			final IRequest[] requests = aBundleRequest.getRequests();
			if (null != requests && requests.length != 0) {
				if (isPerformanceLoggingEnabled) {
					pa = PerformanceAgentImpl.getInstance();
					pa.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
				}
				// Passports are only added when tracing is started; queueing and handler
				// preparation happen in either case.
				{
					// The bundle is emptied and each request is added back after its passport
					// step, so the bundle ends holding the same requests in the same order.
					aBundleRequest.clearRequests();
					for (int i = 0; i < requests.length; i++) {
						IRequest request = requests[i];

						if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
							addPassport(request);
						}

						aBundleRequest.addRequest(request);

						// Each entry is routed on its own, so one bundle can feed both the
						// modifying queue and the in-memory queues.
						boolean isModifyingRequestQueue = false;
						if (isOffline && 1 != request.getRequestMethod()
								&& !request.isCoreServiceRequest()) {

							isModifyingRequestQueue = true;
							processPersistRequest(request);

						} else {
							// add entry to "normal" queue
							if (request.getPriority() == 3) {
								mHQueue.add(request);
							} else {
								mQueue.add(request);
							}
						}

						if ((1 == request.getRequestMethod()) && !request.isCoreServiceRequest()
								&& !request.isDeltaHandlingDisabled()) {
							if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
								clientLogger.logDebug(" deltaLink Handling");
							} else {
								mLogger.d(TAG, " deltaLink Handling");
							}
							if (Persistence_Cache_LibraryEnum == LIBRARY.LOAD) {
								try {
									Class.forName("com.sap.mobile.lib.cache.Cache");
									Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
									Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
								} catch (ClassNotFoundException ce) {
									Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
									if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
										clientLogger.logError(
												"Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
														+ ce);
									} else {
										mLogger.e(TAG,
												"Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
														+ ce);
									}

								}
							} else if (Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
								if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
									clientLogger.logError(
											"Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
								} else {
									mLogger.e(TAG,
											"Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
								}
							}
							if (Persistence_Cache_LibraryEnum == LIBRARY.PRESENT) {
								DeltaLinkHandler.handle(request, mLogger, mPreferences);
							}
						}
						// prepareSocketHandler runs once per request, with the queue kind of that
						// request.
						try {
							// prepare a socket handler to do the worker jobs
							prepareSocketHandler(true, false, isModifyingRequestQueue);
						} catch (InvalidHandlerClassException e) {
							// The global listener is captured here; the thread below uses it only
							// for offline non-core requests and gives every other request its own
							// listener.
							final INetListener listener = getListener();
							// we could not initialize our worker threads....
							// Notify the listener of the request about the error
							new Thread(new Runnable() {
								public void run() {
									IRequestStateElement rse = new RequestStateElement(5, e);

									// Pass the created exception as the 3rd parameter.
									for (IRequest request1 : requests) {
										if (null != request1) {
											if (!isOffline || request1.isCoreServiceRequest()) {
												final INetListener listener = request1.getListener();
												if (listener != null) {
													listener.onError(request1, null, rse);
												}
											} else {
												if (listener != null) {
													listener.onError(request1, null, rse);
												}
											}
										}
									}
								}
							}).start();
						}
					}
				}
			}
		}
	}

	/**
	 * Gets next Request object from the queue.
	 * 
	 * @return IRequest Next entry in the queue. Or null if queue is empty.
	 */
	@Override
	public synchronized Object getRequest(boolean ismodiyingrequest) {
		// Called with the queue kind to serve. A null return means that queue was empty.
		Object ret = null;
		mLogger.p(TAG, "Entering REquestManager.getRequest()");
		if (ismodiyingrequest) {
			if (modifyingRequestQueue.size() > 0) {
				ret = modifyingRequestQueue.firstElement();
				modifyingRequestQueue.removeElementAt(0);
			}
		} else {

			// The priority queue is checked by size. An empty normal queue makes firstElement
			// throw NoSuchElementException, which is caught so the method returns null.
			try {
				if (mHQueue.size() > 0) {
					ret = mHQueue.firstElement();
					mHQueue.removeElementAt(0);
				} else {
					ret = mQueue.firstElement();
					mQueue.removeElementAt(0);
				}
			} catch (NoSuchElementException e) {

			}
		}
		// The exit trace only says whether something was returned, never which request.
		String s;
		if (ret == null)
			s = "null.";
		else
			s = "a request.";
		mLogger.p(TAG, "Exiting REquestManager.getRequest() with " + s);
		return ret;
	}

	/**
	 * InvalidHandlerClassException comes only from startSocketHandler when the handler class or
	 * its constructor cannot be used. The success notifier is started afterwards only if no
	 * exception was thrown.
	 */
	@Override
	public void prepareSocketHandler(boolean cleanupOnError, boolean forceTimeout, boolean isModifyingRequestQueue)
			throws InvalidHandlerClassException {
		// Handlers are scanned in array order. The loop stops at the first running handler that
		// serves the same queue kind. If none is found, one new pool is started.
		if (mMainHandler != null) {
			// Null slots and stopped handlers are skipped, so an array holding only those counts
			// as not running and a new pool is started.
			boolean running = false;
			for (IConnectionHandler handler : mMainHandler) {
				// stop at the first running handler serving the requested queue
				if (handler != null && !handler.isStopped()
						&& handler.isModifyingRequestQueue() == isModifyingRequestQueue) {
					running = true;
					break;
				}
			}

			if (!running) {
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logDebug("Starting connection handler instance.");
				} else {
					mLogger.d(TAG, "Starting connection handler instance.");
				}
				// startSocketHandler replaces mMainHandler with a new array; the running
				// handlers of the previous array are kept alongside the new pool.
				IConnectionHandler[] previous = mMainHandler;
				startSocketHandler(cleanupOnError, forceTimeout, isModifyingRequestQueue);
				// Example: if the previous array holds A, a running main-queue handler, and B, a
				// stopped one, and a modifying request arrives, a new pool C and D is started and
				// mMainHandler becomes C, D, A.
				mMainHandler = keepRunningHandlers(previous, mMainHandler);
			}

		} else {

			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logDebug("Starting connection handler instance(s).");
			} else {
				mLogger.d(TAG, "Starting connection handler instance(s).");
			}

			startSocketHandler(cleanupOnError, forceTimeout, isModifyingRequestQueue);
		}

		// success notifier thread
		if (successNotifier == null) {
			// The notifier thread is created once per instance and reused. sendOnSuccess depends
			// on it existing, so it needs a prior prepareSocketHandler call.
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
	 * New handlers come first, then every previous handler that is non-null and not stopped;
	 * stopped and null ones are dropped.
	 */
	private static IConnectionHandler[] keepRunningHandlers(IConnectionHandler[] previous, IConnectionHandler[] started) {
		Vector<IConnectionHandler> all = new Vector<IConnectionHandler>();
		for (IConnectionHandler handler : started) {
			all.add(handler);
		}
		for (IConnectionHandler handler : previous) {
			if (handler != null && !handler.isStopped()) {
				all.add(handler);
			}
		}
		return all.toArray(new IConnectionHandler[all.size()]);
	}

	/**
	 * Builds mThreads handlers from mMainHandlerClassName, all serving the given queue kind. Each
	 * one is set up and started as a thread.
	 */
	private void startSocketHandler(boolean cleanupOnError, boolean forceTimeout, boolean isModifyingRequestQueue)
			throws InvalidHandlerClassException {
		if (mLogger.getLogLevel() <= 1)
			mPerfStart = System.currentTimeMillis();

		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug("Connection handler is '" + mMainHandlerClassName + "' threads=" + mThreads);
		} else {
			mLogger.d(TAG, "Connection handler is '" + mMainHandlerClassName + "' threads=" + mThreads);
		}
		// The previous handler array is replaced without being terminated. Its threads keep
		// running; prepareSocketHandler adds the running ones back to mMainHandler.
		mMainHandler = new IConnectionHandler[mThreads];
		@SuppressWarnings("rawtypes")
		Class handler = null;
		Constructor<?> ctor = null;
		// The handler class must have a public constructor taking exactly these four types. The
		// boolean queue flag is boxed to Boolean to match the last one.
		Class<?>[] parameterTypes = new Class<?>[] { IRequestManager.class, ILogger.class, IPreferences.class,
				Boolean.class };
		Object[] arglist = new Object[] { this, mLogger, mPreferences, isModifyingRequestQueue };

		try {

			// Because mMainHandler was already replaced, a failure in this try leaves it as an
			// array of nulls. The next prepareSocketHandler call then finds no running handler and
			// tries again.
			handler = Class.forName(mMainHandlerClassName);

			ctor = handler.getConstructor(parameterTypes);
		} catch (ClassNotFoundException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError("Can't find class: " + mMainHandlerClassName, e);
			} else {
				mLogger.e(this.getClass().getName(), "Can't find class: " + mMainHandlerClassName, e);
			}
			throw new InvalidHandlerClassException("Handler class can not be found: " + mMainHandlerClassName, e);
		} catch (SecurityException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError("Can't find access class or constructor: " + mMainHandlerClassName, e);
			} else {
				mLogger.e(this.getClass().getName(), "Can't find access class or constructor: " + mMainHandlerClassName,
						e);
			}
			throw new InvalidHandlerClassException("Handler class or constructor can not be accessed", e);
		} catch (NoSuchMethodException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError("Can't find cunstuctor: " + mMainHandlerClassName, e);
			} else {
				mLogger.e(this.getClass().getName(), "Can't find cunstuctor: " + mMainHandlerClassName, e);
			}
			throw new InvalidHandlerClassException("No valid constructor can be found for Handler class:  "
					+ mMainHandlerClassName, e);
		}

		// A failure while building, configuring or starting one slot is logged and the loop goes
		// on. That slot may stay null or hold an unstarted handler while the others run.
		for (int i = 0; i < mMainHandler.length; i++) {
			try {
				// Besides implementing IConnectionHandler, the handler must extend Thread, because
				// it is cast and started as one below.
				mMainHandler[i] = (IConnectionHandler) ctor.newInstance(arglist);
				mMainHandler[i].setCleanupRequestsOnError(cleanupOnError);
				if (mMainHandler[i] instanceof SocketConnectionHandler) {
					((SocketConnectionHandler) mMainHandler[i]).setLetThreadTimeOut(forceTimeout);
				}
				((Thread) mMainHandler[i]).start();
			} catch (Exception e) {

				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logError("Error calling ctor of " + mMainHandlerClassName, e);
				} else {
					mLogger.e(this.getClass().getName(), "Error calling ctor of " + mMainHandlerClassName, e);
				}
			}
		}
		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "RequestManager.startSocketHandler() was done in " + mPerfValue + "ms");
		}
	}

	@Override
	public synchronized void terminate() {

		// Synchronized with getRequest and the other queue readers, so no dequeue runs in the
		// middle of the clearing.
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug("RequestManager terminate() ");

		} else {
			mLogger.d(TAG, "RequestManager terminate() ");
		}
		// Offline, the persisted request table is dropped and the in-memory modifying queue is
		// emptied.
		if (isOffline) {
			// Offline, the persisted request table is dropped through clearPendingRequests and the
			// in-memory modifying queue is emptied.
			clearPendingRequests(mLogger, mPreferences.getContext());
			modifyingRequestQueue.removeAllElements();
		} else {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logDebug("app is not offline ");
			} else {
				mLogger.d(TAG, "app is not offline ");
			}
		}

		// The priority and normal queues are emptied whether or not the manager is offline.
		mQueue.removeAllElements();

		mHQueue.removeAllElements();

		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug("RequestManager terminated!");

		} else {
			mLogger.d(TAG, "RequestManager terminated!");
		}

		if (successNotifier != null) {
		}

		// Each handler is asked to terminate, then the array is dropped, so the next makeRequest
		// starts a fresh pool through prepareSocketHandler.
		if (mMainHandler != null) {
			for (int i = 0; i < mMainHandler.length; i++) {
				if (mMainHandler[i] != null) {
					mMainHandler[i].terminate();
				}
			}
			mMainHandler = null;
		}
	}

	/**
	 * Gets local reference to the Preferences.
	 * 
	 * @return IPreferences The Preferences currently being used.
	 */
	@Override
	public IPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Gets local reference to the Logger. See {@link #mLogger}.
	 * 
	 * @return ILogger The Logger currently being used.
	 */
	public ILogger getLogger() {
		return mLogger;
	}

	/**
	 * Gets total number of request in the modifying queue or in the priority and main queues. See {@link #mQueue} .
	 * 
	 * @return int The total.
	 */
	@Override
	public int getQueueSize(boolean isModifyingRequestQueue) {
		// This is a sum of separate size reads without the manager lock, so it can lag behind a
		// concurrent enqueue or dequeue.
		if (isModifyingRequestQueue)
			return modifyingRequestQueue.size();
		else
			return mQueue.size() + mHQueue.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.mobile.lib.request.IRequestManager#sendOnSuccess(com.sap.mobile.lib.request.INetListener,
	 * com.sap.mobile.lib.request.IRequest, com.sap.mobile.lib.request.IResponse)
	 */
	@Override
	public void sendOnSuccess(INetListener li, IRequest rq, IResponse rp) {
		// A null listener skips everything, including header capture and the performance interval
		// stop.
		if (li != null) {
			try {
				if (true == ConnectivityParameters.isXcsrfEnabled) {

					// A response to a method-1 request that carries an x-csrf-token header stores
					// the first such value in the static BaseRequest.xsrfToken.
					if (rq.getRequestMethod() == 1 && rp.containsHeader("x-csrf-token")) {
						BaseRequest.xsrfToken = rp.getHeaders("x-csrf-token")[0].getValue();

						// Only for that one handler class name are the stored cookies replaced:
						// the static list is emptied, then filled with the value of every
						// set-cookie header in response order.
						if (mMainHandlerClassName
								.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")) {
							HeaderIterator hIter = new BasicHeaderIterator(rp.getAllHeaders(), "set-cookie");
							if (BaseRequest.setCookie.size() != 0) {
								while (!BaseRequest.setCookie.isEmpty()) {
									BaseRequest.setCookie.remove(0);
								}
							}
							while (hIter.hasNext()) {
								BaseRequest.setCookie.add(hIter.nextHeader().getValue());
							}
						}

					}

				}
			} catch (Exception e) {
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logDebug("either xsrf or set-cookie not obtained from server");
				} else {
					mLogger.d(TAG, "either xsrf or set-cookie not obtained from server");
				}

			}
			// we need to notify the Listener, so create a new "queue" entry
			SuccessObject so = new SuccessObject(li, rq, rp);
			// and send it to the worker thread
			successNotifier.notify(so);
			// The listener call was only queued above and runs later on the notifier thread. The
			// E2E interval started in makeRequest is stopped here and its headers and readings are
			// logged.
			if (isPerformanceLoggingEnabled) {
				pa = PerformanceAgentImpl.getInstance();
				pa.stopInterval("makeRequest-E2E");
				mLogger.p(PERFORMANCE_TAG, "RR-Headers:" + pa.getInterval("makeRequest-E2E")
						.getIntervalDescriptionAsString());
				mLogger.p(PERFORMANCE_TAG,
						"RR-Readings:" + pa.getInterval("makeRequest-E2E").getIntervalDataAsString());
			}

			// Under supportability the notice is logged at every level; otherwise only at level 3
			// or lower.
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logDebug("Sending success notification to " + li.toString());
			} else {
				if (mLogger.getLogLevel() <= 3) {
					mLogger.d(TAG, "Sending success notification to " + li.toString());
				}
			}
		}
	}

	/**
	 * Number of server connections (and hence socket threads) to use. The value must be within the range of 1-4.
	 * 
	 */
	private int mThreads;

	/**
	 * The new name is used only by the next startSocketHandler call; handlers already running are
	 * not replaced.
	 */
	@Override
	public final void setMainHandlerClassName(String mainHandlerClassName) {
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug(
					"mainHandlerClassName value old:" + mMainHandlerClassName + " new:" + mainHandlerClassName);
		} else {
			if (mLogger.getLogLevel() <= 3)
				mLogger.d(TAG,
						"mainHandlerClassName value old:" + mMainHandlerClassName + " new:" + mainHandlerClassName);
		}
		mMainHandlerClassName = mainHandlerClassName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.mobile.lib.configuration.IPreferenceChangeListener#onPreferenceChanged
	 * (java.lang.String, java.lang.Object)
	 */
	@Override
	public void onPreferenceChanged(String key, Object value) {
		// Null keys and null values are ignored. The two handled keys update the same fields the
		// constructor reads.
		if (key != null && value != null) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logDebug("Got preference change notification: '" + key + "' to value '" + value + "'");
			} else {
				mLogger.d(TAG, "Got preference change notification: '" + key + "' to value '" + value + "'");
			}
			if ("CONNECTIVITY_HANDLER_CLASS_NAME".equals(key)) {
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logDebug("Changing main handler by preference from '" + mMainHandlerClassName
							+ "' to '" + value + "'");
				} else {
					mLogger.d(TAG, "Changing main handler by preference from '" + mMainHandlerClassName + "' to '"
							+ value + "'");
				}

				// Like setMainHandlerClassName, the change affects only pools started later. A
				// non-String value would throw ClassCastException.
				mMainHandlerClassName = (String) value;
			}
			if ("SAPPASSPORT_ENABLED".equals(key)) {
				// The value is unboxed from Boolean, so any other type would throw
				// ClassCastException.
				mPassportEnabled = (Boolean) value;
			}
		}
	}

	/**
	 * Creates a SAP Passport for the request and sets the request's transaction ID.
	 * 
	 * @return PassportAndCorrId the encoded passport and the root context ID.
	 */
	public synchronized PassportAndCorrId getNetPassport(IRequest request) {
		// performance logging
		if (mLogger.getLogLevel() <= 1)
			mPerfStart = System.currentTimeMillis();

		// Each call makes a new passport with a fresh business transaction ID and takes the root
		// context ID and trace flag from the shared TraceController.
		IPassport passport = PassportFactory.createPassport();

		IGuid transactionId = GuidGenerator.generateBusinessTransactionId();

		passport.setTransactionId(transactionId);

		passport.setRootContextId(TraceController.getInstance().getRootContextId());
		passport.setTraceFlag(TraceController.getInstance().getTraceFlag());

		String encodedPassport = passport.getEncoded();
		// The correlation part returned is the root context ID in hex, not the transaction ID.
		String rootConId = TraceController.getInstance().getRootContextId().getHex();
		String transId = transactionId.getHex();

		// The transaction ID in hex is stored on the request, so it can be linked to the passport
		// it was sent with.
		request.setTransId(transId);

		PassportAndCorrId ret = new PassportAndCorrId(encodedPassport, rootConId);

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "getNetPassPort() was done in " + mPerfValue + "ms");
		}
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug("Returning passport '" + ret.passport + "' with correlation ID '" + ret.corrId + "'");
		} else {
			if (mLogger.getLogLevel() <= 3)
				mLogger.d(TAG, "Returning passport '" + ret.passport + "' with correlation ID '" + ret.corrId + "'");
		}
		return ret;
	}

	/**
	 * Builds a method-2 request whose body is the logger's string form in UTF-8. It is put
	 * straight on the normal queue.
	 */
	public void sendLog(String url) {
		IRequest logSend = new BaseRequest();
		logSend.setRequestMethod(2);
		logSend.setRequestUrl(url);
		try {
			logSend.setData(this.mLogger.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ueE) {
			// will never reach here
		}
		// No handler pool is started here, so the log request is sent only once some other call
		// has a handler pool running.
		mQueue.add(logSend);
	}

	/**
	 * SAP Passport and correlation ID holder class.
	 * 
	 */
	public class PassportAndCorrId {
		/**
		 * Plain holder: passport is the encoded passport and corrId is the root context ID in hex.
		 */
		public String passport = null;
		public String corrId = null;

		public PassportAndCorrId(String passport, String corrId) {
			this.passport = passport;
			this.corrId = corrId;
		}
	}

	/**
	 * Runs listener callbacks one at a time in the order they were queued, off the handler
	 * threads.
	 */
	protected static class SuccessThread extends Thread {
		@Override
		public void run() {
			while (run) {
				// poll returns null on an empty queue, which is the only case where the loop
				// waits.
				SuccessObject so = queue.poll();
				if (so != null)
					so.execute();
				else {
					// The queue is checked again under the same lock that notify(SuccessObject)
					// uses, so an item added between poll() and wait() is not missed.
					try {
						synchronized (this) {
							if (queue.isEmpty() && run)
								wait();
						}
					} catch (InterruptedException e) {

					}
				}
			}
		}

		/**
		 * Cleared by die, which ends the loop after the current pass.
		 */
		private boolean run = true;
		/**
		 * A concurrent queue, so handler threads can add while this thread polls without extra
		 * locking.
		 */
		private final ConcurrentLinkedQueue<SuccessObject> queue = new ConcurrentLinkedQueue<SuccessObject>();

		/**
		 * The thread is named so it can be recognised in thread dumps and logs.
		 */
		private SuccessThread() {
			setName("SuccessThread");
		}

		/**
		 * Overloads the inherited notify(). The call inside is the no-argument Object.notify, made
		 * under the lock that the wait in run uses.
		 */
		public void notify(SuccessObject so) {
			queue.add(so);
			synchronized (this) {
				notify();
			}
		}

		/**
		 * Pending callbacks are dropped and the flag is cleared before the thread is woken, so it
		 * leaves the loop instead of waiting again.
		 */
		public void die() {
			queue.clear();
			this.run = false;
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * Created lazily by prepareSocketHandler, and one per instance; it stays null until then.
	 */
	protected SuccessThread successNotifier = null;

	/**
	 * Binds one listener to one request and its response, so the notifier thread can make the
	 * callback later.
	 */
	protected class SuccessObject {
		private final INetListener listener;
		private final IRequest request;
		private final IResponse response;

		/**
		 * A null request is logged as a push. Logging calls li.toString(), so the listener must
		 * not be null at log level 3 or lower.
		 */
		SuccessObject(INetListener li, IRequest rq, IResponse rp) {
			this.listener = li;
			this.request = rq;
			this.response = rp;
			if (RequestManager.mLogger.getLogLevel() <= 3) {
				StringBuilder str = new StringBuilder("A SuccessObject has born");
				str.append(" Listener:");
				str.append(li.toString());
				str.append(" Request:");
				if (rq == null)
					str.append("null (push)");
				else
					str.append(rq.toString());
				str.append(" Response:");
				if (rp == null)
					str.append("null");
				else
					str.append(rp.toString());
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logDebug(str.toString());
				} else {
					RequestManager.mLogger.d(TAG, str.toString());
				}
			}
		}

		/**
		 * Runs on the notifier thread and calls onSuccess once.
		 */
		public void execute() {
			try {

				StringBuilder str = new StringBuilder();
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logDebug(str.toString());
				} else {

					if (RequestManager.mLogger.getLogLevel() <= 3) {
						str.append("Notifying ");
						str.append(this.listener.toString());
						str.append(" with response:");
						if (this.response == null)
							str.append("null!");
						else
							str.append(this.response.toString());
						RequestManager.mLogger.d(TAG, str.toString());
					}
				}
				// execute listener (performance logging)
				if (RequestManager.mLogger.getLogLevel() <= 1)
					mPerfStart = System.currentTimeMillis();
				// Any exception from onSuccess is caught and logged below, so one faulty listener
				// cannot stop the notifier thread.
				this.listener.onSuccess(request, response);
				if (RequestManager.mLogger.getLogLevel() <= 1) {
					RequestManager.this.mPerfValue = System.currentTimeMillis() - RequestManager.this.mPerfStart;
					RequestManager.mLogger.p(TAG, "Listener notification was done in " + RequestManager.this.mPerfValue
							+ "ms");
				}
			} catch (Exception e) {

				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logError("Error during calling OnSuccess()!", e);
				} else {
					RequestManager.mLogger.e(TAG, "Error during calling OnSuccess()!", e);
				}
			}
		}
	}

	/**
	 * Adds passport tracing data to the request's headers. A null header map is replaced by a new
	 * one.
	 */
	public void addPassport(IRequest request) {
		PassportAndCorrId pac = getNetPassport(request);
		// add Passport and correlation ID to the request headers
		Map<String, String> headers = request.getHeaders();
		if (headers == null)
			headers = new HashMap<String, String>();
		headers.put("SAP-PASSPORT", pac.passport);
		// The correlation ID is the root context hex, then Logger.e2eStep, then 1. For example,
		// root hex ABC and e2eStep 2 give ABC-2-1.
		headers.put("X-CorrelationID", TraceController.getInstance().getRootContextId().getHex() + "-" + Logger.e2eStep
				+ "-1");

		// The passport is also stored on the request itself, and the header map is written back in
		// case a new map was created.
		request.setPassport(pac.passport);
		request.setHeaders(headers);

		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug("Added Correlation ID and SAP Passport: " + pac.corrId + ", " + pac.passport);
		} else {
			mLogger.d(TAG, "Added Correlation ID and SAP Passport: " + pac.corrId + ", " + pac.passport);
		}
	}

	/**
	 * Static, so one wrapper serves every instance. It is replaced on each
	 * setAuthenticationChallengeListener call.
	 */
	public static AuthenticationChallengeListener authenticationListener;

	/**
	 * Matches the cap the constructor applies to the thread count.
	 */
	public static final int MAX_THREADS = 4;

	/**
	 * Wraps the application listener so authentication failures are passed to it through the
	 * channel listener interface.
	 */
	public static void setAuthenticationChallengeListener(
			com.sap.mobile.lib.request.HttpChannelListeners.IAuthenticationChallengeListner olistener) {
		try {
			authenticationListener = new AuthenticationChallengeListener();
			authenticationListener.setAuthenticationChallenge(olistener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final class AuthenticationChallengeListener implements
			HttpChannelListeners.IAuthenticationChallengeListner {

		private HttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener = null;

		private void setAuthenticationChallenge(HttpChannelListeners.IAuthenticationChallengeListner htp_listener) {
			httpauthentication_Listener = htp_listener;
		}

		/**
		 * Delegates unchanged and returns whatever credential the application listener gives back.
		 */
		@Override
		public com.sap.mobile.lib.request.HttpChannelListeners.ICredential OnAuthenticationFailed(
				HttpChannelListeners.Authenticationschema authScheme, HttpResponse response) {
			com.sap.mobile.lib.request.HttpChannelListeners.ICredential credential = httpauthentication_Listener
					.OnAuthenticationFailed(authScheme, response);
			return credential;
		}

	}

	SSLChallengeListener sslListener;

	/**
	 * Installs a new wrapper in HttpsTrustManager, so server certificate checks go to the given
	 * application listener.
	 */
	public void setSSLChallengeListener(HttpChannelListeners.ISSLChallengeListener olistener) {
		try {
			sslListener = new SSLChallengeListener();
			sslListener.setsslChallenge(olistener);
			HttpsTrustManager.setTrustManagerListener(sslListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final class SSLChallengeListener implements HttpsTrustManager.TrustManagerListener {

		private HttpChannelListeners.ISSLChallengeListener sslchallenge_Listener = null;

		private void setsslChallenge(HttpChannelListeners.ISSLChallengeListener htp_listener) {
			sslchallenge_Listener = htp_listener;
		}

		/**
		 * The application's Boolean answer is unboxed, so the trust decision is exactly what the
		 * listener returns.
		 */
		@Override
		public boolean checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate) {
			Boolean result = sslchallenge_Listener.isServerTrusted(paramArrayOfX509Certificate);
			return result;
		}

	}

	MutualSSLChallengeListener msslListener;

	// PerformanceAgent handle
	PerformanceAgent pa;

	/**
	 * Log tag for the E2E performance readings written in sendOnSuccess.
	 */
	private final String PERFORMANCE_TAG = "PERF";
	/**
	 * Set by enablePerformanceLogging; makeRequest starts the E2E interval and sendOnSuccess stops
	 * it only while this is true.
	 */
	protected boolean isPerformanceLoggingEnabled = false;
	int prevThreadSelected = 0;

	/**
	 * A null listener throws at once, which lands in the catch below, so nothing is installed and
	 * only an error is logged.
	 */
	public void setMutualSSLChallengeListener(HttpChannelListeners.IMutualSSLChallengeListener olistener) {
		try {
			if (olistener == null)
				throw new Exception();

			msslListener = new MutualSSLChallengeListener();
			msslListener.setmSSLChallenge(olistener);
			HttpsTrustManager.setClientCertificateListener(msslListener);
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logInfo("Setting application Client Certificate Listener");
			} else {
				mLogger.i(TAG, "Setting application Client Certificate Listener");
			}
		} catch (Exception ex) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError("Error eetting application Client Certificate Listener");
			} else {
				mLogger.e(TAG, "Error eetting application Client Certificate Listener");
			}
			ex.printStackTrace();
		}
	}

	/**
	 * Passes client-certificate requests to the application listener. The certAlias argument is
	 * not forwarded.
	 */
	public static final class MutualSSLChallengeListener implements HttpsTrustManager.ClientCertListener {

		private HttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener = null;

		private void setmSSLChallenge(HttpChannelListeners.IMutualSSLChallengeListener htp_listener) {
			msslchallenge_Listener = htp_listener;
		}

		@Override
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate(String certAlias) {
			HttpsTrustManager.HttpsClientCertInfo hcc = msslchallenge_Listener.getClientCertificate();
			return hcc;

		}

	}

	public static String getTableName(String requestURL) {
		String s = "";
		String pathComponents[] = requestURL.split("/");

		if (pathComponents != null && pathComponents.length >= 4) {
			String applicaitonID = pathComponents[3];

			if (null != applicaitonID) {
				// The cut uses the first occurrence of that part in the whole URL.
				s = requestURL.substring(0, requestURL.indexOf(applicaitonID) + applicaitonID.length());
			} else {
				// application Id can't be null
				s = "";
			}
		} else {
			s = "";
		}
		return s;
	}

	@Override
	public void clearPendingRequests(ILogger logger, Context context) {
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			clientLogger.logDebug("clearPendingRequests");
		} else {
			logger.d(TAG, "clearPendingRequests");
		}
		if (isOffline) {

			if (Persistence_LibraryEnum == LIBRARY.LOAD) {
				try {
					logger.d(TAG, "attempting load persistence");
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					Persistence_LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException ce) {
					Persistence_LibraryEnum = LIBRARY.MISSING;
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						clientLogger.logDebug(" persistence lib load failed");
					} else {
						logger.d(TAG, " persistence lib load failed");
					}
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						clientLogger.logError(
								"Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
										+ ce);
					} else {
						logger.e(TAG,
								"Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
										+ ce);
					}
					return;
				}
			} else if (Persistence_LibraryEnum == LIBRARY.MISSING) {
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					clientLogger.logError(
							"Persistence library is missing. Please add persistence library when offline is enabled. ");
				} else {
					mLogger.e(TAG,
							"Persistence library is missing. Please add persistence library when offline is enabled. ");
				}
				return;
			}

			// Drops the whole persisted request table.
			DBWrapper.dropRequestTable(mLogger, context);
		} else {

			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logDebug("Not offline");
			} else {
				logger.d(TAG, "Not offline");
			}

		}
	}

	/**
	 * Turns on offline mode for the whole process and sets the global listener used by offline
	 * requests. It then starts the pending-request processor with the static context.
	 */
	public void setListener(INetListener listener) {
		isOffline = true;
		RequestManager.iNetListener = listener;
		// The context exists only after some instance has been constructed; without it only an
		// error is logged, but offline mode is still switched on.
		if (context != null)
			new PendingRequestProcessor(context).start();

		else {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				clientLogger.logError(
						"Error in RequestManager. Please create RequestManager.class instance before setting the listner.");
			} else {
				RequestManager.mLogger.e(TAG,
						"Error in RequestManager. Please create RequestManager.class instance before setting the listner.");
			}
		}

	}

	@Override
	public INetListener getListener() {
		// Returns the static listener, so every instance gives back the same value.
		return iNetListener;
	}

	@Override
	public void enablePerformanceLogging() {
		// There is no matching disable; once set, the flag stays on for this instance.
		isPerformanceLoggingEnabled = true;
	}

	@Override
	public boolean isPerformanceLoggingEnabled() {
		return isPerformanceLoggingEnabled;
	}

	public static boolean isOffline() {
		// Reads the static flag that setListener sets.
		return isOffline;
	}

	/**
	 * Thrown by startSocketHandler when the handler class, its access, or its four-argument
	 * constructor cannot be resolved. makeRequest turns it into onError calls.
	 */
	final static class InvalidHandlerClassException extends Exception {
		private static final long serialVersionUID = 17593987L;

		public InvalidHandlerClassException() {

		}

		public InvalidHandlerClassException(String message) {
			super(message);
		}

		public InvalidHandlerClassException(Throwable exception) {
			super(exception);
		}

		public InvalidHandlerClassException(String message, Throwable exception) {
			super(message, exception);
		}
	}

};
