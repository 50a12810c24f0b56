/*
 * Keeps one logger per id, gives new loggers the current default level, destinations and root
 * context id, and reads, uploads and wipes the collected log entries through the shared
 * FileLogger. init must be called before getLogger, which throws while no context is stored. The
 * constructor starts a looper thread whose Handler writes the upload payload into a pipe that the
 * Uploader reads. An atomic flag lets only one upload or wipe run at a time. rwl guards the
 * registry and defaults, traceStateRwl the correlation id and root context; the methods that take
 * both take traceStateRwl first, as loggers do while logging.
 */
package com.sap.smp.client.supportability.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;
import com.sap.smp.client.supportability.WipeLogListener;
import com.sap.smp.client.supportability.log.file.FileLogger;
import com.sap.smp.client.version.clientlog.ComponentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages the client loggers, their levels and destinations, and the upload
 * and wiping of the collected client logs.
 */
public class ClientLogManagerImpl implements ClientLogManager {

	private static final String TAG = "SAP-ClientLogManager";
	private static final String LOGGER_ID = "com.sap.smp.clientlog";
	private static final String HINT_UNEXPECTED_SERVER_STATUS = "Unexpected server status received";
	/**
	 * Turns an upload response status into a hint, e.g. 401 gives "Authentication failure"; a
	 * status not listed here gets HINT_UNEXPECTED_SERVER_STATUS.
	 */
	private static Map<Integer, String> errorMap;
	
	static {
		errorMap = new HashMap<Integer, String>();
		errorMap.put(400, "Wrong content type");
		errorMap.put(401, "Authentication failure");
		errorMap.put(403, "Registration failure");
		errorMap.put(404, "Missing or wrong registration ID");
		errorMap.put(405, "Only POST operation is allowed");
		
		// Runs once, when the class is loaded.
		Log.i(TAG, ComponentVersion.getAllInfo());
	}
	
	/**
	 * Application context stored by init; while it is null, getLogger throws
	 * IllegalStateException.
	 */
	private Context ctx;

	/**
	 * Keyed by logger id; createLogger is the only place that adds entries, and no code here
	 * removes one.
	 */
	private final Map<String, ClientLoggerImpl> loggers = new HashMap<String, ClientLoggerImpl>();

	/**
	 * Root context id passed to each logger created later; null or empty means none.
	 */
	private String rcId;

	private final ReadWriteLock rwl = new ReentrantReadWriteLock();

	/**
	 * A random UUID with its dashes stripped, so 32 hex characters; replaced on every global level
	 * change and on some root context changes.
	 */
	private String globalCorrelationId;

	private final ReadWriteLock traceStateRwl = new ReentrantReadWriteLock(); 

	/**
	 * Set by uploadClientLogs or wipeClientLogs through compareAndSet and cleared when that
	 * operation ends, so the two exclude each other.
	 */
	private AtomicBoolean exclusiveOperationRunning = new AtomicBoolean(false);

	private ClientLogLevel defaultLevel = ClientLogLevel.ERROR;

	private EnumSet<ClientLogDestination> defaultDestinations = EnumSet.of(ClientLogDestination.FILESYSTEM);
	
	/**
	 * Assigned on uploaderThread and later used to post the payload writer for uploads.
	 */
	private Handler uploadHandler;
	
	private Thread uploaderThread;
	
	public ClientLogManagerImpl() {
		// The correlation id exists before any logger can read it.
		generateGlobalCorrelationId();
		
		final CountDownLatch latch = new CountDownLatch(1);
		
		uploaderThread = new Thread(new DelegatingRunnable(new Runnable() {			
			@Override
			public void run() {
				// Looper.prepare must come before new Handler(), because the Handler binds to the
				// current thread's looper.
				Looper.prepare();
				
				uploadHandler = new Handler();
				latch.countDown();

				// Blocks and runs the posted runnables; no code here quits this loop.
				Looper.loop();
			}
		}));

		uploaderThread.start();
		
		// wait (at most one second) until the handler is initialized
		try {
			// The await result is ignored: after one second the constructor returns even if
			// uploadHandler has not been assigned yet.
			latch.await(1L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.w(TAG, "Waiting for upload handler initialization was interrupted", e);
		}		
	}
	
	@Override
	public void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}

		rwl.writeLock().lock();
		try {
			// The application context is kept, so the manager does not hold on to a shorter-lived
			// context such as an Activity.
			ctx = context.getApplicationContext();
		} finally {
			rwl.writeLock().unlock();
		}
		
		// The manager's own logger is created here, so it already exists before the version line
		// is written.
		ClientLogger logger = getLogger(LOGGER_ID);
		
		ClientLogLevel logLevel = logger.getLogLevel();
		
		// The level is raised to INFO only long enough for the version info to pass the level
		// check, then the earlier level is restored.
		setLogLevel(ClientLogLevel.INFO, LOGGER_ID);											
		logger.logInfo(ComponentVersion.getAllInfo());
		setLogLevel(logLevel, LOGGER_ID);
	}

	@Override
	public ClientLogger getLogger(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Logger ID is null");
		}
		if (ctx == null) {
			throw new IllegalStateException(
					"No Android context is present. Have you called init()?");
		}

		// A write lock, not a read lock, because a missing logger is created and added to the map
		// inside the same critical section.
		rwl.writeLock().lock();
		try {
			// Lookup and creation under one lock ensure that two callers with the same id get the
			// same instance.
			ClientLogger logger = loggers.get(id);
			if (logger == null) {
				logger = createLogger(ctx, id);
			}
			return logger;
		} finally {
			rwl.writeLock().unlock();
		}
	}

	@Override
	public void setLogLevel(ClientLogLevel level) {
		if (level == null) {
			level = ClientLogLevel.ERROR;
		}

		// Lock order is traceStateRwl, then rwl, as in setRootContextId.
		traceStateRwl.writeLock().lock();
		try {
			rwl.writeLock().lock();
			try {
				defaultLevel = level;

				// A new correlation id marks that the global level changed.
				generateGlobalCorrelationId();
			} finally {
				rwl.writeLock().unlock();
			}
		} finally {
			traceStateRwl.writeLock().unlock();
		}

		// Overrides any per-id level on every existing logger; loggers created later get
		// defaultLevel in createLogger.
		for (Map.Entry<String, ClientLoggerImpl> entry : loggers.entrySet()) {
			entry.getValue().setLogLevel(level);
		}
	}

	@Override
	public void setLogLevel(ClientLogLevel level, String id) {
		// A null id is ignored. For any other id, getLogger creates the logger if it is missing,
		// so init must have run.
		if (id == null) {
			return;
		}
		if (level == null) {
			level = ClientLogLevel.ERROR;
		}
		ClientLoggerImpl logger = (ClientLoggerImpl) getLogger(id);
		logger.setLogLevel(level);
	}

	@Override
	public void setLogDestination(EnumSet<ClientLogDestination> destinations) {
		if (destinations == null) {
			// A null set means no destinations, so affected loggers neither write nor return
			// entries.
			destinations = EnumSet.noneOf(ClientLogDestination.class);
		}
		// The same set object is stored as the default and given to every existing logger.
		defaultDestinations = destinations;
		for (Map.Entry<String, ClientLoggerImpl> entry : loggers.entrySet()) {
			entry.getValue().setDestination(destinations);
		}
	}

	@Override
	public void setLogDestination(EnumSet<ClientLogDestination> destinations,
			String id) {
		if (id == null) {
			return;
		}
		if (destinations == null) {
			destinations = EnumSet.noneOf(ClientLogDestination.class);
		}
		ClientLoggerImpl logger = (ClientLoggerImpl) getLogger(id);
		logger.setDestination(destinations);
	}

	@Override
	public List<ClientLogEntry> getLogEntries(ClientLogLevel level) {
		rwl.readLock().lock();
		try {
			// Passes null instead of a logger id, unlike getLogEntriesForLogger, which passes a
			// specific one.
			return FileLogger.getInstance().getLogEntries(null, level);
		} finally {
			rwl.readLock().unlock();
		}
	}
	
	@Override
	public List<ClientLogEntry> getLogEntriesForLogger(String id, ClientLogLevel level) {
		// A null or unknown id yields an empty list.
		if (id == null) {
			return new ArrayList<ClientLogEntry>();
		}

		ClientLogger logger;
		rwl.readLock().lock();
		try {
			logger = loggers.get(id);
		} finally {
			rwl.readLock().unlock();
		}

		if (logger != null) {
			return ((ClientLoggerImpl) logger).getLogEntries(level);
		} else {
			Log.w(TAG, "Can't get list of log entries. No logger exists with id '" + id + "'.");
			return new ArrayList<ClientLogEntry>();
		}
	}

	@Override
	public Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level) {
		rwl.readLock().lock();
		try {
			// The lock only covers creating the iterator; it is not held while the caller
			// iterates.
			return FileLogger.getInstance().iterateLogEntries(null, level);
		} finally {
			rwl.readLock().unlock();
		}
	}
	
	@Override
	public Iterator<ClientLogEntry> iterateLogEntriesForLogger(String id, ClientLogLevel level) {
		if (id == null) {
			return (new ArrayList<ClientLogEntry>()).iterator();
		}

		ClientLogger logger;
		rwl.readLock().lock();
		try {
			logger = loggers.get(id);
		} finally {
			rwl.readLock().unlock();
		}

		if (logger != null) {
			return ((ClientLoggerImpl) logger).iterateLogEntries(level);
		} else {
			Log.w(TAG, "Can't get iterator for log entries. No logger exists with id '" + id + "'.");
			return (new ArrayList<ClientLogEntry>()).iterator();
		}
	}

	@Override
	public void uploadClientLogs(Uploader uploader, final UploadListener uploadListener) {
		// If another upload or wipe is running, the failure is reported at once with a null status
		// code and no upload happens.
		if (!exclusiveOperationRunning.compareAndSet(false, true)) {
			Log.w(TAG, "Failed to upload logs, as currently another exclusive operation is under execution.");
			uploadListener.onUploadFailure(new UploadResultImpl(null, "Failed to upload logs, as currently another exclusive operation is under execution."));
		} else {
			Map<String, String> headers = new HashMap<String, String>();
			// Sent as the request's content type.
			headers.put("Content-Type", "multipart/form-data");
			
			uploader.send(headers, new Uploader.PayloadProvider() {				
				@Override
				public InputStream providePayload() throws IOException {
					// The payload is written on the upload thread and read by the Uploader from
					// pis; piped streams need separate reader and writer threads to avoid blocking
					// each other.
					final PipedInputStream pis = new PipedInputStream();
					final PipedOutputStream pos = new PipedOutputStream(pis);
					
					// the entries are written to the pipe on the upload thread
					uploadHandler.post(new DelegatingRunnable(new Runnable() {
						@Override
						public void run() {
							// Called before the entries are read; a server response later calls
							// uploadFinished with true or false.
							FileLogger.getInstance().uploadClientLogs();
							
							try {
								// Every entry at level ALL, with null as the logger id.
								Iterator<ClientLogEntry> it = FileLogger.getInstance().iterateLogEntries(null, ClientLogLevel.ALL);
								
								while (it.hasNext()) {
									ClientLogEntry entry = it.next();
									String str = entry.toString();
									// Each entry's toString is encoded in UTF-8 and written back
									// to back; no separator is added here.
									byte[] bytes = str.getBytes("UTF-8");
									pos.write(bytes);
								}
							} catch (Exception e) {
								// After an error the finally block still closes the pipe, so the
								// reader gets end of stream after whatever was written.
								Log.e(TAG, "Error during client log upload", e);
							} finally {
								if (pos != null) {
									try {
										// Closing the pipe signals end of stream; without it the
										// reading side would wait for more data.
										pos.close();
									} catch (IOException e) {
										Log.e(TAG, "Error closing output stream of client log upload", e);
									}
								}
							}
						}
					}));
					
					// Returned before the writer finishes; the Uploader reads while the upload
					// thread writes.
					return pis;
				}
			}, new UploaderListener() {
				
				@Override
				public void onFinished(boolean processingError, UploadResult result) {
					try {
						if (processingError) {
							onProcessingError(result);
						} else {
							onResponseReceived(result);
						}
					} finally {
						// In a finally block, so the exclusive flag is cleared even if a listener
						// callback throws.
						exclusiveOperationRunning.set(false);
					}
				}

				private void onResponseReceived(UploadResult result) {
					Integer responseCode = result.getResponseStatusCode();
					
					// Only 201 counts as success; a 200, for example, takes the failure branch
					// with the unexpected-status hint.
					if (responseCode.intValue() == 201) { // Created
						FileLogger.getInstance().uploadFinished(true);
						uploadListener.onUploadSuccess();
					} else {
						FileLogger.getInstance().uploadFinished(false);
						// For example, 404 gives "Missing or wrong registration ID", while 500 is
						// not in the map and falls back to the default hint.
						String hint = errorMap.get(responseCode);
						if (hint == null) {
							hint = HINT_UNEXPECTED_SERVER_STATUS;
						}
						uploadListener.onUploadFailure(new UploadResultImpl(responseCode, hint));
					}
				}

				private void onProcessingError(UploadResult result) {
					uploadListener.onUploadFailure(result);
				}
			});
		}
	}

	@Override
	public byte[] getRawLogData() {
		// Concatenates every entry's toString; the result is null only if UTF-8 encoding is
		// unsupported.
		StringBuffer buffer = new StringBuffer();
		List<ClientLogEntry> entries = getLogEntries(ClientLogLevel.ALL);
		
		if (entries != null) {
			for (ClientLogEntry entry : entries) {
				buffer.append(entry.toString());
			}
		}
		
		byte[] retVal = null;
		try {
			retVal = buffer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unexpected error getting raw log data", e);
		}
		
		return retVal;
	}
	
	@Override
	public Iterator<String> iterateRawLogData() {
		// Entries are turned into strings one at a time as the caller advances, not collected up
		// front.
		final Iterator<ClientLogEntry> entriesIt = iterateLogEntries(ClientLogLevel.ALL);

		Iterator<String> retVal = new Iterator<String>() {

			@Override
			public boolean hasNext() {
				return entriesIt.hasNext();
			}

			@Override
			public String next() {
				return entriesIt.next().toString();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
		
		return retVal;
	}
	
	@Override
	public void setRootContextId(String id) {
		traceStateRwl.writeLock().lock();
		try {
			rwl.writeLock().lock();
			try {
				// Loggers created later get this id through createLogger.
				rcId = id;

				// A new correlation id is made only when DEBUG.isEnabled(defaultLevel) returns
				// false.
				if (!ClientLogLevel.DEBUG.isEnabled(defaultLevel)) {
					generateGlobalCorrelationId();
				}
				
				Iterator<ClientLoggerImpl> it = loggers.values().iterator();
				
				while (it.hasNext()) {
					ClientLoggerImpl logger = it.next();
					
					if (logger instanceof ClientLoggerImpl) {
						// An empty id is passed to loggers as null, so it clears their root
						// context.
						if (id != null && id.length() > 0) {
							logger.setRootContextId(id);
						} else {
							logger.setRootContextId(null);
						}
					}
				}
			} finally {
				rwl.writeLock().unlock();	
			}
		} finally {
			traceStateRwl.writeLock().unlock();
		}
	}

	
	@Override
	public String getSMPCorrelationId() {
		traceStateRwl.readLock().lock();
		try {
			return globalCorrelationId;
		} finally {
			traceStateRwl.readLock().unlock();
		}
	}
	
	/**
	 * Called by the loggers to obtain the correlation ID without locking; the
	 * callers already hold the trace state lock in read mode.
	 * @return The SMP Correlation ID assigned to this LogManager instance
	 */
	String internalGetSMPCorrelationId() {
		// Loggers call this while holding traceStateRwl in read mode, so the value cannot change
		// during an entry; taking the read lock again is not needed.
		return globalCorrelationId;
	}
	
	/**
	 * Returns the lock guarding the trace state.
	 * @return Reference to the RW lock
	 */
	ReadWriteLock getTraceStateLock() {
		return traceStateRwl;
	}
	
	private void generateGlobalCorrelationId() {
		globalCorrelationId = UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	private ClientLogger createLogger(Context ctx, String id) {
		// Called by getLogger under the rwl write lock; the new logger starts with the current
		// defaultLevel and the same defaultDestinations set object.
		ClientLoggerImpl logger = new ClientLoggerImpl(this, ctx, id, defaultLevel, defaultDestinations);
		loggers.put(id, logger);

		// Only a non-empty root context is applied; otherwise the logger keeps defaultLevel.
		if (rcId != null && rcId.length() > 0) {
			logger.setRootContextId(rcId);
		}

		return logger;
	}

	@Override
	public boolean wipeClientLogs(final WipeLogListener wipeLogListener) {
		// When busy it returns false and does not call the listener.
		if (!exclusiveOperationRunning.compareAndSet(false, true)) {
			Log.w(TAG, "Failed to wipe logs, as currently another exclusive operation is under execution.");
			return false;
		} else {
			// Each wipe runs on a new thread, not on the upload handler.
			new Thread(new DelegatingRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						FileLogger.getInstance().wipeLogs();
					} catch (Exception e) {
						Log.w(TAG, "Error occured while wiping logs.", e);
					} finally {
						// The flag is cleared before the listener runs, so the listener can start
						// another upload or wipe.
						exclusiveOperationRunning.set(false);
						if (wipeLogListener != null) {
							wipeLogListener.onFinished();
						}
					}
				}
			})).start();
		}
		// True means the wipe was started, not that it has finished.
		return true;
	}

	/**
	 * A runnable that automatically invokes the inner runnable and then releases its reference
	 * to the runnable, so to make the runnable available for garbage collection.
	 */
	private static final class DelegatingRunnable implements Runnable {
		
		private Runnable runnable;

		private DelegatingRunnable(Runnable runnable) {
			this.runnable = runnable;
		}
		
		@Override
		public void run() {
			try {
				this.runnable.run();
			} finally {
				// Cleared even if run throws, so the wrapped runnable and what it captures can be
				// garbage collected.
				this.runnable = null;
			}
		}
	}
	
	/**
	 * A local rejection creates it with a null status code; otherwise it holds the server status
	 * and a hint from errorMap.
	 */
	private static class UploadResultImpl implements UploadResult {
		private final Integer responseCode;
		private final String hint;
		
		private UploadResultImpl(Integer responseCode, String hint) {
			this.responseCode = responseCode;
			this.hint = hint;
		}

		@Override
		public Integer getResponseStatusCode() {
			return responseCode;
		}

		@Override
		public String getHint() {
			return hint;
		}
	}
}
