/*
 * Represents one logger id: it builds an entry for every log call and, if the call's level passes
 * this logger's threshold, sends it to the shared file logger, the console logger, or both. All
 * overloads end in the four-argument log. Level and destinations are guarded by the logger's own
 * read-write lock. While logging it also holds the manager's trace state lock in read mode, so the
 * correlation id and root context cannot change during an entry. Setting a root context raises the
 * level to DEBUG and saves the earlier level, which is restored when the context is cleared.
 */
package com.sap.smp.client.supportability.log;

import static com.sap.smp.client.supportability.ClientLogDestination.CONSOLE;
import static com.sap.smp.client.supportability.ClientLogDestination.FILESYSTEM;
import static com.sap.smp.client.supportability.ClientLogLevel.DEBUG;
import static com.sap.smp.client.supportability.ClientLogLevel.ERROR;
import static com.sap.smp.client.supportability.ClientLogLevel.FATAL;
import static com.sap.smp.client.supportability.ClientLogLevel.INFO;
import static com.sap.smp.client.supportability.ClientLogLevel.WARNING;

import android.content.Context;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.supportability.log.console.ConsoleLogger;
import com.sap.smp.client.supportability.log.file.FileLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ClientLoggerImpl implements ClientLogger {

	/**
	 * Used as the application of every entry.
	 */
	private static final String EMPTY = " ";

	/**
	 * One file logger and one console logger are shared by all loggers.
	 */
	private static final FileLogger fLogger = FileLogger.getInstance();
	private static final ConsoleLogger cLogger = ConsoleLogger.getInstance();

	private final String id;
	
	private ClientLogLevel level;
	
	/**
	 * Saves the level from before a root context was set; setRootContextId restores it when the
	 * context is cleared.
	 */
	private ClientLogLevel prevLevel;
	
	private EnumSet<ClientLogDestination> destinations;
	
	private final ClientLogManagerImpl manager;
	
	/**
	 * Changed only through setRootContextId, which takes no lock of its own.
	 */
	private String rcId;

	private final ReadWriteLock rwl = new ReentrantReadWriteLock();

	ClientLoggerImpl(ClientLogManagerImpl manager, Context ctx, String id, ClientLogLevel level,
			EnumSet<ClientLogDestination> destinations) {
		this.manager = manager;
		this.id = id;
		this.level = level;
		this.prevLevel = level;
		this.destinations = destinations;

		// Each new logger sets the context on the shared FileLogger again.
		fLogger.setContext(ctx);
	}

	@Override
	public ClientLogLevel getLogLevel() {
		rwl.readLock().lock();
		try {
			return level;
		} finally {
			rwl.readLock().unlock();
		}
	}

	@Override
	public EnumSet<ClientLogDestination> getLogDestinations() {
		rwl.readLock().lock();
		try {
			// Returns the stored set itself, which may also be the manager's default set.
			return destinations;
		} finally {
			rwl.readLock().unlock();
		}
	}

	@Override
	public boolean isDestinationSet(ClientLogDestination destination) {
		if (destination == null) {
			return false;
		}
		rwl.readLock().lock();
		try {
			return destinations.contains(destination);
		} finally {
			rwl.readLock().unlock();
		}
	}

	@Override
	public void log(ClientLogLevel level, String message) {
		log(level, message, (TraceInfo) null);
	}

	@Override
	public void logFatal(String message) {
		log(FATAL, message);
	}

	@Override
	public void logError(String message) {
		log(ERROR, message);
	}

	@Override
	public void logWarning(String message) {
		log(WARNING, message);
	}

	@Override
	public void logDebug(String message) {
		log(DEBUG, message);
	}

	@Override
	public void logInfo(String message) {
		log(INFO, message);
	}

	@Override
	public void log(ClientLogLevel level, String message, Throwable tr) {
		log(level, message, tr, (TraceInfo) null);
	}

	@Override
	public void logFatal(String message, Throwable tr) {
		log(FATAL, message, tr);
	}

	@Override
	public void logError(String message, Throwable tr) {
		log(ERROR, message, tr);
	}

	@Override
	public void logWarning(String message, Throwable tr) {
		log(WARNING, message, tr);
	}

	@Override
	public void logDebug(String message, Throwable tr) {
		log(DEBUG, message, tr);
	}

	@Override
	public void logInfo(String message, Throwable tr) {
		log(INFO, message, tr);
	}

	@Override
	public void log(ClientLogLevel level, String message, TraceInfo traceInfo) {
		log(level, message, null, traceInfo);
	}

	@Override
	public void logFatal(String message, TraceInfo traceInfo) {
		log(FATAL, message, traceInfo);
	}

	@Override
	public void logError(String message, TraceInfo traceInfo) {
		log(ERROR, message, traceInfo);
	}

	@Override
	public void logWarning(String message, TraceInfo traceInfo) {
		log(WARNING, message, traceInfo);
	}

	@Override
	public void logDebug(String message, TraceInfo traceInfo) {
		log(DEBUG, message, traceInfo);
	}

	@Override
	public void logInfo(String message, TraceInfo traceInfo) {
		log(INFO, message, traceInfo);
	}

	@Override
	public void log(ClientLogLevel level, String message, Throwable tr,
			TraceInfo traceInfo) {
		// Lock order is manager trace state lock, then this logger's lock, the same order the
		// manager uses.
		ReadWriteLock traceStateRwl = manager.getTraceStateLock();
				
		traceStateRwl.readLock().lock();
		try {
			rwl.readLock().lock();
			try {
				// The entry is fully built before the level check, even if it is then dropped.
				Date date = Calendar.getInstance().getTime();
				TimeZone tz = TimeZone.getDefault();
				ClientLogEntryImpl logEntry = new ClientLogEntryImpl(id, level,
						message, date, tz);
	
				String guid = UUID.randomUUID().toString();
				logEntry.setGuid(guid);
				logEntry.setApplication(EMPTY);
				
				logEntry.setRootContextId(rcId);
				
				if (traceInfo != null) {
					logEntry.setTransactionId(traceInfo.getTransactionID());
				}
				
				// Uses the manager's unlocked accessor because the trace state read lock is
				// already held.
				logEntry.setCorrelationId(manager.internalGetSMPCorrelationId());
	
				logEntry.setException(tr);
	
				// A lower or equal grade passes, e.g. grade 2 against a threshold of grade 3 is
				// written and grade 4 is not; both destinations can receive the same entry.
				if (level.getGrade() <= this.level.getGrade()) {
					if (destinations.contains(FILESYSTEM)) {
						fLogger.log(logEntry);
					}
					if (destinations.contains(CONSOLE)) {
						cLogger.log(logEntry);
					}
				}
			} finally {
				rwl.readLock().unlock();
			}
		} finally {
			traceStateRwl.readLock().unlock();
		}
	}

	@Override
	public void logFatal(String message, Throwable tr, TraceInfo traceInfo) {
		log(FATAL, message, tr, traceInfo);
	}

	@Override
	public void logError(String message, Throwable tr, TraceInfo traceInfo) {
		log(ERROR, message, tr, traceInfo);
	}

	@Override
	public void logWarning(String message, Throwable tr, TraceInfo traceInfo) {
		log(WARNING, message, tr, traceInfo);
	}

	@Override
	public void logDebug(String message, Throwable tr, TraceInfo traceInfo) {
		log(DEBUG, message, tr, traceInfo);
	}

	@Override
	public void logInfo(String message, Throwable tr, TraceInfo traceInfo) {
		log(INFO, message, tr, traceInfo);
	}

	void setLogLevel(ClientLogLevel level) {
		rwl.writeLock().lock();
		try {
			// If a root context is set, this replaces DEBUG until the context is cleared, which
			// then restores prevLevel, not this value.
			this.level = level;
		} finally {
			rwl.writeLock().unlock();
		}
	}

	void setDestination(EnumSet<ClientLogDestination> destinations) {
		rwl.writeLock().lock();
		try {
			this.destinations = destinations;
		} finally {
			rwl.writeLock().unlock();
		}
	}

	List<ClientLogEntry> getLogEntries(ClientLogLevel level) {
		List<ClientLogEntry> entries = null;
		rwl.readLock().lock();
		try {
			// Only the file destination can be read back; without FILESYSTEM the result is an
			// empty list.
			if (destinations.contains(FILESYSTEM)) {
				entries = fLogger.getLogEntries(id, level);
			}
		} finally {
			rwl.readLock().unlock();
		}
		
		if (entries == null) {
			entries = new ArrayList<ClientLogEntry>();
		}

		return entries;
	}
	
	Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level) {
		Iterator<ClientLogEntry> entryIt = null;
				
		rwl.readLock().lock();
		try {
			if (destinations.contains(FILESYSTEM)) {
				entryIt = fLogger.iterateLogEntries(id, level);
			}
		} finally {
			rwl.readLock().unlock();
		}
		
		if (entryIt == null) {
			entryIt = (new ArrayList<ClientLogEntry>()).iterator();
		}

		return entryIt;
	}

	void setRootContextId(String rcId) {
		String previousRcId = this.rcId;
		this.rcId = rcId;
		
		// while a root context is set, the logger logs at DEBUG level
		if (rcId != null) {
			// From none to set, the current level is saved; from one id to another, the saved
			// level is kept and the level stays DEBUG.
			if (previousRcId == null) {
				prevLevel = level;
			}
			level = ClientLogLevel.DEBUG;
		} else if (previousRcId != null) {
			level = prevLevel;
		}
	}
}
