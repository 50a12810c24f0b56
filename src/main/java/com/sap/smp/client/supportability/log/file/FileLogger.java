/*
 * Writes log entries to length-prefixed binary files in the app's files directory, rotates them by
 * size into numbered copies, and lets callers read, upload or wipe them. log() only enqueues an
 * entry for a dedicated handler thread, whose callback serializes and appends it, so writes happen
 * one at a time in arrival order, and a semaphore caps how many are pending. setContext must run
 * first, because it sets the storage directory that every file operation uses and loads the name,
 * size, count and age settings held in static fields. Reading goes through iterateLogEntries,
 * which walks the files from getLogFiles and decodes each record with FileLogSerializer.
 */
package com.sap.smp.client.supportability.log.file;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * This class implements logging to files
 * 
 */
public final class FileLogger {

    private static final String LOG_TAG = "FILE_LOGGER";

    /** 1 week */
    public static final int FILE_AGE_MAX_DEF = 1000 * 60 * 60 * 24 * 7;
    /** It will have 100 Kb file size */
    public static final int FILE_SIZE_MAX_DEF = 100 * 1024;
    /** Max files at most */
    public static final int FILE_COUNT_MAX_DEF = 10;
    /** The default file name */
    public static final String FILE_NAME_DEF = "application.log";
    private static final String PROPERTY_FILE = "sap-supportability.properties";

    /**
     * Number of semaphore permits: at most 250 entries can wait for the handler thread, and a
     * further log call blocks until one of them is written.
     */
    private static final int MAX_LOG_QUEUE_SIZE = 250;
    private static final String DOT = ".";

    /**
     * These settings are static, so values loaded by setContext apply to the singleton everywhere.
     * A setting whose property fails to parse keeps whatever value it held before.
     */
    private static String fileName = FILE_NAME_DEF;
    private static int fileSize = FILE_SIZE_MAX_DEF;
    private static int fileCount = FILE_COUNT_MAX_DEF;
    /**
     * Maximum age in milliseconds. The default is 7 × 24 × 60 × 60 × 1000 = 604,800,000, which
     * fits in an int.
     */
    private static int fileAge = FILE_AGE_MAX_DEF;

    private final FileLoggerCallback fileLoggerCallback;

    /**
     * Volatile because setContext assigns it on the caller's thread, while the handler thread
     * reads it when writing.
     */
    private volatile File root;
    private final Handler logHandler;
    private final Semaphore semaphore = new Semaphore(MAX_LOG_QUEUE_SIZE);
    private final Properties logProps = new Properties();
    /**
     * Counts rotations. Starting at -1 makes the first rotation after the instance is created land
     * on index 0.
     */
    private final AtomicLong fileIndex = new AtomicLong(-1);
    /**
     * Holds the files picked by uploadClientLogs until uploadFinished runs. Both methods are
     * synchronized on this logger, which guards the list.
     */
    private final List<File> uploaded = new ArrayList<File>();

    private static final String K_LOG_FILE_SIZE = "file_size";
    private static final String K_LOG_FILE_NAME = "file_name";
    private static final String K_LOG_FILE_COUNT = "file_count";
    private static final String K_LOG_FILE_AGE = "file_age";

    private static class SingletonHolder {
        private final static FileLogger INSTANCE = new FileLogger();
	}

	/**
	 * The HandlerThread supplies a single looper, so every queued entry is written by the same
	 * thread, in the order log() sent it.
	 */
	private FileLogger() {

        // private constructor
        HandlerThread handlerThread = new HandlerThread("SAP-FileLoggerHandler");
        handlerThread.start();

        fileLoggerCallback = new FileLoggerCallback();

        logHandler = new Handler(handlerThread.getLooper(), fileLoggerCallback);
    }

    public static FileLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 
     * @param lEntry
     *            mandatory parameter
     */
    public void log(ClientLogEntryImpl lEntry) {

        try {
            // Blocks while MAX_LOG_QUEUE_SIZE entries are still pending. The callback returns the
            // permit after the write, even if writing throws.
            semaphore.acquire();
        } catch (InterruptedException e) {
            // this should be never the case
            throw new IllegalStateException(e);
        }

        Message msg = logHandler.obtainMessage();
        msg.obj = lEntry;
        logHandler.sendMessage(msg);
    }

    /**
     * Return log entries iterator
     * 
     * @param id
     *            log entry source name
     * @param level
     *            minimum log level required
     */
    public Iterator<ClientLogEntry> iterateLogEntries(String id, ClientLogLevel level) {

        // A null level disables level filtering. Any other level keeps only entries whose grade is
        // at most that level's grade.
        final ClientLogLevel logLevel = (level == null) ? ClientLogLevel.ALL : level;

        // The file list is taken once, here. Files deleted later are skipped by the exists check
        // below, and files created later are never seen.
        final List<File> logFiles = getLogFiles();

        return new Iterator<ClientLogEntry>() {

            private ClientLogEntry next;
            private final Iterator<File> itLogFiles = logFiles.iterator();
            private DataInputStream din;
            private File lf;

            {

                // Prefetching the first match in the initializer lets hasNext answer just by
                // checking next.
                jumpToNext();
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public ClientLogEntry next() {
                try {

                    // Returns the prefetched entry, and the finally block then fetches the one
                    // after it, so the iterator always stays one record ahead. After the last
                    // entry, next returns null instead of throwing.
                    return next;
                } finally {
                    jumpToNext();
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            protected void finalize() throws Throwable {

                // If iteration stops with a file still open, its stream is closed only when this
                // iterator is garbage collected.
                if (din != null) {

                    din.close();
                }
            }

            private void jumpToNext() {

                next = null;

                // Loops until a matching entry is found or every file is used up. A record that
                // fails the filter just lets the loop read the next one.
                while (next == null && (itLogFiles.hasNext() || din != null)) {
                    try {

                        if (din == null) {

                            while (itLogFiles.hasNext()) {

                                File file = itLogFiles.next();
                                // A listed file may have been removed in the meantime by rotation,
                                // age cleanup or wipeLogs, so missing files are skipped.
                                if (file.exists()) {

                                    din = new DataInputStream(new FileInputStream(file));
                                    lf = file;
                                    break;
                                }
                            }
                        }

                        if (din != null) {

                            if (din.available() > 0) {   // file is not empty

                                // Each record is a four-byte big-endian length, as
                                // ByteBuffer.putInt wrote it, followed by that many serialized
                                // bytes.
                                int length = din.readInt();
                                byte[] eBytes = new byte[length];

                                int c = din.read(eBytes);

                                // A short read is treated as a corrupt record and ends the
                                // iteration with an exception.
                                if (c != eBytes.length) {

                                    throw new IllegalStateException("Unexpected number of bytes read when deserializing log entry. Expected: " + eBytes.length
                                            + ", Actual: " + c);
                                }

                                ClientLogEntry entry = FileLogSerializer.deserialize(eBytes);
                                // Example: a request for WARNING with id "Net" keeps an entry
                                // whose source is "Net" and whose level grade is at most WARNING's
                                // grade. A null id accepts any source.
                                if (entry != null && (id == null || id.equals(entry.getSourceName()))
                                        && (logLevel == ClientLogLevel.ALL || entry.getLogLevel().getGrade() <= logLevel.getGrade())) {

                                    next = entry;
                                }
                            } else {

                                // available() of zero marks the end of this file. Setting din to
                                // null makes the next loop pass open the following file.
                                try {
                                    din.close();
                                } catch (IOException e) {
                                    Log.w(LOG_TAG, "Failed to close input stream during getting log entries. Continuing as this error is recoverable.", e);
                                } finally {
                                    din = null;
                                }
                            }
                        }
                    } catch (FileNotFoundException fE) {

                        // din is still null at this point, so the loop goes on with the next file.
                        Log.w(LOG_TAG, "Failed to get log entries from file: " + lf, fE);
                    } catch (IOException ioE) {

                        throw new IllegalStateException("Failed to get log entries", ioE);
                    }
                }
            }
        };
    }

    /**
     * 
     * Returns all log entries from all files
     * 
     * @param id
     *            log entry source name, can be null
     * @param level
     *            minimum log level, is set to ALL if null
     */
    public List<ClientLogEntry> getLogEntries(String id, ClientLogLevel level) {

        List<ClientLogEntry> entries = new ArrayList<ClientLogEntry>();
        // Drains the iterator, so every matching record from every file is held in memory at once.
        Iterator<ClientLogEntry> it = iterateLogEntries(id, level);

        while (it.hasNext()) {

            ClientLogEntry entry = it.next();
            entries.add(entry);
        }

        return entries;
    }

    /**
     * 
     * Return a list of log files
     * 
     */
    public List<File> getLogFiles() {

        // Need to take into account that log file rotation will affect 
        // sequencing

        // need to sort on index (app.log.0 => app.log.1 ...)

        Set<String> logFileNames = new TreeSet<String>(new LogFileNameComparator());
        List<File> logFileList = new ArrayList<File>();

        // Any name that starts with the configured file name counts, including the live file and
        // its numbered copies. root comes from setContext, so that call must have happened before
        // this one.
        for (String file : root.list()) {

            if (file.startsWith(fileName)) {

                logFileNames.add(file);
            }
        }

        // The comparator orders names by numeric suffix: the live file (-1) first, then .0, .1 and
        // so on, so .10 comes after .2 rather than before it as in plain string order. The TreeSet
        // keeps only one of any names with the same index.
        for (String fn : logFileNames) {

            File lf = new File(root, fn);
            logFileList.add(lf);
        }

        return logFileList;
    }

    private static int getLogFileIndex(String f) {

        int i = -1;

        List<String> fParts = new ArrayList<String>();

        StringTokenizer fT = new StringTokenizer(f, DOT);
        while (fT.hasMoreElements()) {

            fParts.add(fT.nextToken());
        }

        // "application.log.3" yields the number after the configured file name, 3; the unrotated
        // file yields -1 and sorts first.
        String rotatedPrefix = fileName + DOT;
        if (f.startsWith(rotatedPrefix)) {

            // For "application.log.3" this parses the text after "application.log.", giving 3.
            i = Integer.valueOf(f.substring(rotatedPrefix.length()));
        }

        return i;
    }

    private long getNextLogFileIndex() {

        // Example: with fileCount 10 the results go 0, 1, …, 9, then 10 % 10 = 0 again, so
        // rotation reuses names and createLogFile deletes the older copy first.
        return fileIndex.incrementAndGet() % fileCount;
    }

    /**
     * Sets the application context
     */
    public void setContext(Context ctx) {

        // Default to application directory for storage
        root = ctx.getFilesDir();

        // If the property asset cannot be opened, the method returns here. Only root has then been
        // updated, and every other setting keeps its current value.
        try {
            // Check for external configuration
            InputStream iStream = ctx.getAssets().open(PROPERTY_FILE);

            // opened successfully
            logProps.load(iStream);
        } catch (IOException e) {

            // cannot open the file 
            // ignore quietly as we use defaults
            return;
        }

        // get the file name
        fileName = logProps.getProperty(K_LOG_FILE_NAME, FILE_NAME_DEF);

        try {

            // A non-numeric value is only logged and the previous size is kept. The count and age
            // below are handled the same way.
            fileSize = Integer.valueOf(logProps.getProperty(K_LOG_FILE_SIZE, String.valueOf(FILE_SIZE_MAX_DEF)));

        } catch (NumberFormatException e) {

            Log.w(LOG_TAG, "Failed to set file size from configuration", e);
        }

        try {

            fileCount = Integer.valueOf(logProps.getProperty(K_LOG_FILE_COUNT, String.valueOf(FILE_COUNT_MAX_DEF)));

        } catch (NumberFormatException e) {

            Log.w(LOG_TAG, "Failed to set file count from configuration", e);
        }

        try {

            fileAge = Integer.valueOf(logProps.getProperty(K_LOG_FILE_AGE, String.valueOf(FILE_AGE_MAX_DEF)));

        } catch (NumberFormatException e) {

            Log.w(LOG_TAG, "Failed to set file age from configuration", e);
        }
    }

    /**
     * 
     * Called once an upload completes; deletes the uploaded files on success
     * 
     */
    public synchronized void uploadFinished(boolean success) {

        // On failure the files stay on disk, and the list is still cleared, so the next
        // uploadClientLogs collects them again along with any newer ones.
        if (success) {

            for (File file : uploaded) {

                // try to delete file
                file.delete();
            }
        }

        uploaded.clear();
    }

    /**
     * 
     * Collects the rotated log files for upload
     */
    public synchronized void uploadClientLogs() {

        // Rotating first turns the live file into a numbered copy, so the entries written so far
        // are included. The live name itself is excluded below because the handler thread may
        // still be appending to it.
        fileLoggerCallback.switchToNewFile();

        for (String fileName : root.list()) {

            // FileLogger.fileName names the static setting, which the loop variable shadows.
            if (fileName.startsWith(FileLogger.fileName) && !fileName.equals(FileLogger.fileName)) {

                File f = new File(root, fileName);
                uploaded.add(f);
            }
        }
    }

    /**
     * 
     * Delete rotated log files
     * 
     */
    public void wipeLogs() {

        // Uses the same rotation and selection as uploadClientLogs, but deletes the files at once
        // instead of queuing them for upload.
        fileLoggerCallback.switchToNewFile();

        for (String fileName : root.list()) {

            if (fileName.startsWith(FileLogger.fileName) && !fileName.equals(FileLogger.fileName)) {

                File f = new File(root, fileName);
                f.delete();
            }
        }
    }

    /**
     * Writes run on the handler thread. switchToNewFile is also called from uploadClientLogs and
     * wipeLogs on other threads, which is why that method is synchronized on this callback.
     */
    private class FileLoggerCallback implements Handler.Callback {

        private static final String LOG_TAG = "FILE_LOGGER_TASK";

        private File currLogFile;

        @Override
        public boolean handleMessage(Message msg) {

            try {
                ClientLogEntryImpl entry = (ClientLogEntryImpl) msg.obj;
                log(entry);
            } finally {

                // Released in finally so that a failed write still frees its queue slot. Without
                // this, log() callers would eventually block for good.
                semaphore.release();
            }
            // Returning false lets Handler also call its own handleMessage, which this plain
            // Handler leaves empty.
            return false;
        }

        /**
         * 
         * @param lEntry
         *            a log entry record
         */
        private void log(ClientLogEntryImpl lEntry) {

            if (currLogFile == null) {

                // Created lazily on the first write, by which time setContext has set root.
                currLogFile = new File(root, fileName);
            }

            byte[] eBytes = FileLogSerializer.serialize(lEntry);

            // Check file size
            if (currLogFile.length() + eBytes.length // record length 
                    + 4 > fileSize) { // length prefix size

                // Example: with fileSize 102,400 and a 102,000-byte file, a 500-byte record needs
                // 102,000 + 500 + 4 = 102,504 bytes, so the file is rotated and the record starts
                // the new live file.
                switchToNewFile();
            }

            OutputStream fout = null;
            DataOutputStream dout = null;

            try {

                // Append to file
                fout = new FileOutputStream(currLogFile, true);

                // write bytes with no newline
                int length = eBytes.length;
                // dout only wraps fout, so closing dout in the finally block also closes the file.
                // The write itself goes straight to fout.
                dout = new DataOutputStream(fout);

                // The length prefix must precede the bytes in this order for the reader's readInt
                // framing; both go in one write, so a reader never meets a prefix without its record.
                fout.write(java.nio.ByteBuffer.allocate(4 + length).putInt(length).put(eBytes).array());

            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "Failed to write log into file", e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to write log into file", e);
            } finally {

                if (dout != null) {
                    try {
                        dout.close();
                        if (fout != null) {

                            fout.close();
                        }
                    } catch (IOException e) {

                        Log.e(LOG_TAG, "Failed to close stream during log writing", e);
                    }
                }
            }
        }

        private synchronized void switchToNewFile() {

            // Rotate log files if required
            if (currLogFile != null) {

                long fileIndex = getNextLogFileIndex();

                // The live file becomes fileName.N, and a new live File object takes its place.
                // That file appears on disk with the next write.
                currLogFile.renameTo(createLogFile(root, fileIndex));
                currLogFile = new File(root, fileName);
            }
        }

        /**
         * Returns null when root is not writable. Otherwise it returns the target name, deleting
         * any older file with that name first so that renameTo can use it.
         */
        private File createLogFile(File root, long index) {

            File logFile = null;
            StringBuilder fnBuilder = new StringBuilder(fileName);
            fnBuilder.append(DOT).append(index);

            if (root.canWrite()) {
                logFile = new File(root, fnBuilder.toString());

                if (logFile.exists()) {

                    // delete the previous file
                    logFile.delete();
                }
            }

            // Clean up any logs older than the specified log file age
            checkForOldLogFiles();

            return logFile;
        }

        /**
         * Deletes any log file, the live one included, that was last modified more than fileAge
         * milliseconds ago, e.g. more than a week ago with the default.
         */
        private void checkForOldLogFiles() {

            List<File> logFiles = FileLogger.getInstance().getLogFiles();
            for (File lf : logFiles) {

                long age = System.currentTimeMillis() - lf.lastModified();

                if (age > fileAge) {

                    lf.delete();
                }
            }
        }
    }

    /**
     * Orders log file names by the numeric rotation index that getLogFileIndex extracts, not
     * alphabetically.
     */
    private static class LogFileNameComparator implements Comparator<String> {

        @Override
        public int compare(String f1, String f2) {

            int i1 = getLogFileIndex(f1);
            int i2 = getLogFileIndex(f2);

            return i1 - i2;
        }

    }
}
