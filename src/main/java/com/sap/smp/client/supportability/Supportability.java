package com.sap.smp.client.supportability;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.sap.smp.client.version.supportabilityfacade.ComponentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Supportability facade to the libraries providing client logging and
 * end-to-end tracing functionality. These libraries need not be present in the
 * APK but can be provided by other components.
 * <p>
 * The sub-system determines which actual implementations to use based on the
 * contents of file <code>assets/sap-supportability.properties</code>. If this
 * file is not present in the app OR the file includes no explicit value for a
 * given sub-system, it falls back to using the default implementation.
 * </p>
 * <p>
 * In order to determine which sub-system explicitly configured in the package,
 * the following keys inside this <code>.properties</code> file are used:
 * </p>
 * <ul>
 * <li><code>clientLogManager</code> - for the Client Log Manager</li>
 * <li><code>e2eTraceManager</code> - for the End-To-End Trace Manager</li>
 * </ul>
 */
public final class Supportability {
	private static final String TAG = "sap.Supportability";

	private static final String SUPPORTABILITY_CFG = "sap-supportability.properties";

	private static final String PROP_CLM = "clientLogManager";
	private static final String PROP_ETM = "e2eTraceManager";

	private static final String DEFAULT_CLM = "com.sap.smp.client.supportability.log.ClientLogManagerImpl";
	private static final String DEFAULT_ETM = "com.sap.smp.client.supportability.e2e.E2ETraceManagerImpl";

	private static final String NO_CLM_MSG = "No ClientLogManager is present. Make sure you have specified an implementation"
			+ " in the sap-supportability.properties file under assets or have included the default implementation libraries"
			+ " in the APK! Check the Javadoc of the Supportability class for details!";

	private static final String NO_ETM = "No E2ETraceManager is present. Make sure you have specified an implementation"
			+ " in the sap-supportability.properties file under assets or have included the default implementation libraries"
			+ " in the APK! Check the Javadoc of the Supportability class for details!";

	private Properties props;

	private volatile ClientLogManager logMan;
	private volatile E2ETraceManager traceMan;

	/**
	 * Marks that loading was tried, so a missing or wrong class is looked up only once; later
	 * calls just throw.
	 */
	private volatile boolean isLogManLoadAttempted;
	private volatile boolean isTraceManLoadAttempted;

	/**
	 * Ensures the config file is read at most once even if both managers load it concurrently.
	 */
	private final AtomicBoolean isConfigLoadAttempted = new AtomicBoolean();
	/**
	 * Guards the init call so it runs once even though callers reach it outside the synchronized
	 * block.
	 */
	private final AtomicBoolean isLogManInitialized = new AtomicBoolean();
	private final AtomicBoolean isTraceManInitialized = new AtomicBoolean();

	private final static String LOGGER_ID = "com.sap.smp.supportability";

	/**
	 * Singleton holder according to Initialization-on-demand holder idiom
	 * (resolves the inherent problems with the double-checked lock)
	 */
	private static class SingletonHolder {
		/**
		 * Created on first use of getInstance, thread-safe through class initialization.
		 */
		private static final Supportability FACADE = new Supportability();
	}

	public static Supportability getInstance() {
		return SingletonHolder.FACADE;
	}

	static {
		Log.i(TAG, ComponentVersion.getAllInfo());
	}

	/**
	 * Returns a client logger, the second parameter specifies the ID of the
	 * logger.
	 *
	 * @param ctx Current activity
	 * @return the appropriate client logger
	 *
	 * @throws IllegalStateException if no implementation can be found
	 */
	public ClientLogger getClientLogger(Context ctx, String loggerID) {
		// The application context is used so no activity is held by the singleton.
		initClientLogger(ctx.getApplicationContext());
		return logMan.getLogger(loggerID);
	}

	/**
	 * Returns the Client Log Manager.
	 *
	 * @param ctx Current activity
	 * @return the Client Log Manager
	 *
	 * @throws IllegalStateException if no implementation can be found
	 */
	public ClientLogManager getClientLogManager(Context ctx) {
		initClientLogger(ctx.getApplicationContext());
		return logMan;
	}

	/**
	 * Returns the End-To-End Trace Manager.
	 *
	 * @param ctx Current activity
	 * @return the End-To-End Trace Manager.
	 *
	 * @throws IllegalStateException if no implementation can be found
	 */
	public E2ETraceManager getE2ETraceManager(Context ctx) {
		initE2ETrace(ctx.getApplicationContext());
		return traceMan;
	}

	/**
	 * Convenience method to return the currently active end-to-end trace.
	 *
	 * @return current trace or <code>null</code> if no trace is active or
	 *         tracing isn't enabled.
	 */
	public E2ETrace getE2ETrace() {
		// Does not trigger loading; returns null until getE2ETraceManager has succeeded once.
		return traceMan != null ? traceMan.getActiveTrace() : null;
	}

	/**
	 * Loads the {@code sap-supportability.properties} file from the asset
	 * directory of the application and populates the config/properties object.
	 *
	 * @param ctx
	 *            Current activity
	 *
	 * @throws IllegalStateException
	 *             if reading the property file fails
	 */
	private void loadConfig(Context ctx) {
		// A missing asset leaves props null and is not an error; defaults are then used.
		if (props == null && isConfigLoadAttempted.compareAndSet(false, true)) {
			AssetManager assets = ctx.getAssets();

			InputStream is = null;

			try {
				is = assets.open(SUPPORTABILITY_CFG);
			} catch (IOException e) {
				/*
				 * It's not a problem. The config file is optional and can be
				 * missing.
				 */
			}

			if (is != null) {
				props = new Properties();

				try {
					props.load(is);
				} catch (IOException e) {
					Log.e(TAG, "Error occured reading " + SUPPORTABILITY_CFG, e);

					// A file that exists but cannot be read is fatal, unlike a missing file.
					throw new IllegalStateException(e);
				} finally {
					closeStream(is);
				}
			}
		}
	}

	/**
	 * Convenience method to safely close the passed-in input stream for the
	 * configuration file. Since this method is only intended to be invoked
	 * within {@link #loadConfig(Context)} it's OK to have the IO exception
	 * handling and logging here.
	 *
	 * @param is
	 *            Input stream to close. Cannot be <code>null</code>.
	 */
	private void closeStream(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "Error occured closing stream of " + SUPPORTABILITY_CFG, e);

			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inits the client logger.
	 *
	 * @param ctx
	 *            Current activity
	 */
	private void initClientLogger(Context ctx) {
		// Unsynchronized fast path; logMan is volatile so a published instance is seen fully.
		if (logMan == null) {
			synchronized (this) {
				// Rechecked under the lock so only one thread loads the class.
				if (logMan == null && !isLogManLoadAttempted) {
					isLogManLoadAttempted = true;

					loadConfig(ctx);

					String clmImpl = null;

					if (props != null) {
						clmImpl = props.getProperty(PROP_CLM);
					}

					if (clmImpl == null) {
						Log.d(TAG, "Falling back to default ClientLogManager implementation.");

						clmImpl = DEFAULT_CLM;
					}

					try {
						Class<?> clazz;

						Class<ClientLogManager> c = ClientLogManager.class;

						clazz = Class.forName(clmImpl);

						// Rejects configured classes that do not implement ClientLogManager
						// instead of failing on the cast.
						if (c.isAssignableFrom(clazz)) {
							// Needs a public no-argument constructor; failures are logged and
							// leave logMan null.
							logMan = c.cast(clazz.newInstance());
						} else {
							Log.w(TAG, "ClientLogManager implementation does not implement required interfaces: " + clmImpl);
						}
					} catch (ClassNotFoundException e) {
						Log.w(TAG, "Unable to load ClientLogManager implementation: " + clmImpl, e);
					} catch (InstantiationException e) {
						Log.w(TAG, "Unable to instantiate ClientLogManager implementation: " + clmImpl, e);
					} catch (IllegalAccessException e) {
						Log.w(TAG, "Unable to access ClientLogManager implementation for instantiation: " + clmImpl, e);
					}

					if (logMan != null) {
						Log.d(TAG, "Successfully loaded ClientLogManager implementation: "
								+ logMan.getClass());
					}
				}
			}
		}

		if (logMan != null) {
			// Runs outside the lock; the atomic flag alone keeps init to one call.
			if (isLogManInitialized.compareAndSet(false, true)) {
				logMan.init(ctx);

				ClientLogger l = logMan.getLogger(LOGGER_ID);
				// The level is raised to INFO just for the version line and then restored, so the
				// caller's configured level is kept.
				ClientLogLevel originalLevel = l.getLogLevel();

				logMan.setLogLevel(ClientLogLevel.INFO, LOGGER_ID);
				l.logInfo(ComponentVersion.getAllInfo());
				logMan.setLogLevel(originalLevel, LOGGER_ID);
			}
		} else {
			// Reached on every call after a failed load, since loading is not retried.
			throw new IllegalStateException(NO_CLM_MSG);
		}
	}

	/**
	 * Inits the E2E tracing.
	 *
	 * @param ctx
	 *            Current activity
	 */
	private void initE2ETrace(Context ctx) {
		if (traceMan == null) {
			synchronized (this) {
				// Same double-checked, load-once pattern as the client log manager.
				if (traceMan == null && !isTraceManLoadAttempted) {
					isTraceManLoadAttempted = true;

					loadConfig(ctx);

					String etmImpl = null;

					if (props != null) {
						etmImpl = props.getProperty(PROP_ETM);
					}

					if (etmImpl == null) {
						Log.d(TAG, "Falling back to default E2ETraceManager implementation.");

						etmImpl = DEFAULT_ETM;
					}

					try {
						Class<?> clazz;

						Class<E2ETraceManager> c = E2ETraceManager.class;

						clazz = Class.forName(etmImpl);

						if (c.isAssignableFrom(clazz)) {
							traceMan = c.cast(clazz.newInstance());
						} else {
							Log.w(TAG, "E2ETraceManager implementation does not implement required interfaces: " + etmImpl);
						}
					} catch (ClassNotFoundException e) {
						Log.w(TAG, "Unable to load E2ETraceManager implementation: " + etmImpl, e);
					} catch (InstantiationException e) {
						Log.w(TAG, "Unable to instantiate E2ETraceManager implementation: " + etmImpl, e);
					} catch (IllegalAccessException e) {
						Log.w(TAG, "Unable to access E2ETraceManager implementation for instantiation: " + etmImpl, e);
					}

					if (traceMan != null) {
						Log.d(TAG, "Successfully loaded E2ETraceManager implementation: "
								+ traceMan.getClass());
					}
				}
			}
		}

		if (traceMan != null) {
			if (isTraceManInitialized.compareAndSet(false, true)) {
				traceMan.init(ctx);
			}
		} else {
			// Thrown on every call once loading has failed, as loading is not retried.
			throw new IllegalStateException(NO_ETM);
		}
	}

}
