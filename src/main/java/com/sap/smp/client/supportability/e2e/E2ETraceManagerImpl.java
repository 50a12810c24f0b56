/*
 * Manages one active end-to-end trace transaction at a time and uploads its recorded business
 * transaction (BTX) XML. startTransaction swaps in a new transaction under the write lock, ends
 * any unfinished predecessor and hands the new transaction's GUID to the client log manager;
 * readers such as getActiveTransaction and getRequestTracingStatus take the read lock. uploadBTX
 * writes the BTX to a private app file and gives the Uploader a payload provider that reopens that
 * file when asked. BTXUploaderListener then reports the outcome, clears the uploaded transaction
 * and frees the upload slot. init must run before startTransaction or uploadBTX, because every
 * file helper needs the stored Context.
 */
package com.sap.smp.client.supportability.e2e;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceException;
import com.sap.smp.client.supportability.E2ETraceLevel;
import com.sap.smp.client.supportability.E2ETraceManager;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.E2ETraceTransaction;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;
import com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction;
import com.sap.smp.client.version.e2etrace.ComponentVersion;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class E2ETraceManagerImpl implements E2ETraceManager {

    private final static String LOG_TAG = "SAP-" + E2ETraceManager.class.getSimpleName();
    private final static String LOGGER_ID = "com.sap.smp.e2etrace";

    /**
     * Shared controller from getInstance(); it holds the trace flags behind get/setE2ETraceLevel
     * and creates the BusinessTransaction model for each new transaction.
     */
    private final TraceController btxController;
    /**
     * Current transaction, or null before the first start and after an upload of that same
     * transaction has finished. Changes happen under the write lock; volatile makes the latest
     * reference visible to getBTX, which reads it without the lock.
     */
    private volatile E2ETraceTransactionImpl activeTransaction;
    /**
     * File in the app's private storage holding the last persisted BTX. It outlives the session
     * until a 201 upload response deletes it, or until startTransaction deletes it while no upload
     * is running.
     */
    private static final String BTX_FILENAME = "BTX.xml";
    /**
     * Maps known HTTP status codes of a failed upload to the hint given to the listener; any other
     * non-201 code gets a generic hint instead.
     */
    private static Map<Integer, String> errorMap = new HashMap<Integer, String>();

    /**
     * True from the moment uploadBTX claims the upload until a failure inside uploadBTX or
     * BTXUploaderListener.onFinished resets it; while it is true, a further uploadBTX call is
     * rejected.
     */
    private final AtomicBoolean uploadRunning = new AtomicBoolean();

    /**
     * Guards replacement of activeTransaction and checks that span several reads of it; uploadBTX
     * releases it before handing work to the uploader or calling a listener.
     */
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Set by init; getPersistedBTX, persistBTX and deletePersistedBTX throw IllegalStateException
     * while it is still null.
     */
    private Context ctx;

    static {
        // Hints for the known failure codes; onResponseReceived treats 201 as the only success.
        errorMap.put(400, "Wrong content type");
        errorMap.put(401, "Authentication failure");
        errorMap.put(403, "Registration failure");
        errorMap.put(404, "Missing or wrong registration ID");
        errorMap.put(405, "Only POST operation is allowed");

        // Logs the component version once per class load, whether or not init is ever called.
        Log.i(LOG_TAG, ComponentVersion.getAllInfo());
    }

    public E2ETraceManagerImpl() {
        btxController = TraceController.getInstance();
    }

    @Override
    public void init(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        this.ctx = ctx;
        // Records whether the client logger accepted the version line. The finally block falls
        // back to the platform log when the logger is quieter than INFO or getClientLogger throws.
        boolean versionLogged = false;
        try {
            ClientLogger logger = Supportability.getInstance().getClientLogger(
                    ctx,
                    LOGGER_ID);

            if (ClientLogLevel.INFO.isEnabled(logger.getLogLevel())) {
                logger.logInfo(ComponentVersion.getAllInfo());
                versionLogged = true;
            }
        } finally {
            if (!versionLogged) {
                Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
            }
        }
    }

    @Override
    public E2ETraceLevel getE2ETraceLevel() {
        // The flags live in the controller, so this reflects changes made through it as well; an
        // unknown flag value is reported as NONE.
        int traceFlags = btxController.getTraceFlags();

        return traceFlags2Level(traceFlags);
    }

    @Override
    public void setE2ETraceLevel(E2ETraceLevel level) {
        // A null level switches tracing off, because NONE maps to Integer.MIN_VALUE.
        if (level == null) {
            level = E2ETraceLevel.NONE;
        }

        int traceFlags = traceLevel2Flags(level);
        btxController.setTraceFlags(traceFlags);
    }

    @Override
    public E2ETrace getActiveTrace() {
        // The trace returned is the active step itself; the result is null when there is no
        // transaction or the transaction has no active step.
        E2ETraceTransactionImpl activeTransaction = (E2ETraceTransactionImpl) getActiveTransaction();
        if (activeTransaction != null) {
            E2ETraceStepImpl activeStep = (E2ETraceStepImpl) activeTransaction.getActiveStep();
            if (activeStep != null) {
                return activeStep;
            }
        }

        return null;
    }

    @Override
    public E2ETraceTransaction getActiveTransaction() {
        // The read lock makes this wait while startTransaction or uploadBTX holds the write lock.
        rwl.readLock().lock();
        try {
            return activeTransaction;
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public E2ETraceTransaction startTransaction(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Transaction name must not be null");
        }

        E2ETraceTransactionImpl transaction;
        rwl.writeLock().lock();
        try {
            // Only one transaction stays active: an unended predecessor is ended before its
            // reference is replaced.
            if (activeTransaction != null && activeTransaction.getStatus() != E2ETraceTransaction.TransactionStatus.Ended) {
                Log.w(LOG_TAG, "startTransaction() was called while the currently active is not yet ended. Ending the current and starting this new transaction.");
                activeTransaction.endTransaction();
            }

            // During an upload the file is kept, because the uploader's payload provider still
            // reads it. Otherwise it is deleted, so the new transaction does not inherit an
            // earlier BTX.
            if (!uploadRunning.get()) {
                deletePersistedBTX();
            }

            BusinessTransaction bt = btxController.createTransaction(name, null);
            transaction = new E2ETraceTransactionImpl(this, bt, this.ctx);
            activeTransaction = transaction;

            // The transaction GUID in hex becomes the root context ID of the client log manager.
            String rootContextID = bt.getGuid().toHexBinary();
            Supportability.getInstance().getClientLogManager(ctx).setRootContextId(rootContextID);
        } finally {
            rwl.writeLock().unlock();
        }

        return transaction;
    }

    @Override
    public void endTransaction(E2ETraceTransaction transaction) {
        // Null is ignored; the transaction ends itself.
        if (transaction != null) {
            transaction.endTransaction();
        }
    }

    @Override
    public String getBTX() throws E2ETraceException {
        String btx = null;
        // Yields null when no transaction is active, including after an uploaded transaction has
        // been cleared.
        if (activeTransaction != null) {
            btx = activeTransaction.getBTX();
        }

        return btx;
    }

    @Override
    public void uploadBTX(Uploader uploader, UploadListener uploadListener)
            throws E2ETraceException {
        if (uploader == null) {
            throw new IllegalArgumentException("Uploader must not be null");
        }

        // compareAndSet claims the single upload slot atomically. If it is taken, the exception is
        // thrown before any lock or flag changes, so the running upload is not disturbed.
        if (!uploadRunning.compareAndSet(false, true)) {
            throw new E2ETraceException(
                    "BTX upload rejected as a previous upload is still running. Make sure to track the "
                            + "state of the upload using the UploadListener to prevent this in the future.");
        }

        // A null listener is replaced by one that only logs.
        if (uploadListener == null) {
            uploadListener = defaultUploadListener;
        }

        // released prevents finally from unlocking a second time once a branch has already dropped
        // the lock. failed marks that no upload reached the uploader, so finally frees the slot
        // itself, since no onFinished callback will come.
        boolean released = false;
        boolean failed = false;
        rwl.writeLock().lock();
        try {
            // With no active transaction, only a file persisted earlier can be sent. Its
            // transaction argument is null, so onFinished leaves activeTransaction untouched.
            if (activeTransaction == null) {
                // See if we have a persisted BTX from some previous session or in the same session
                InputStream btxStream = getPersistedBTX();
                if (btxStream == null) {
                    failed = true;
                    // The lock is dropped before the listener runs, so no listener code executes
                    // while it is held.
                    rwl.writeLock().unlock();
                    released = true;
                    UploadResult upResult = new UploadResultImpl(
                            null,
                            "uploadBTX() was called while having no active transaction!");
                    uploadListener.onUploadFailure(upResult);
                    Log.w(LOG_TAG, upResult.getHint());
                } else {
                    rwl.writeLock().unlock();
                    released = true;
                    performUpload(uploader, uploadListener, null);
                }
            } else if (activeTransaction.containsRequest()) {
                // A transaction with at least one request is serialized and written to the file
                // first; the uploader later reads the file, not this string.
                String btx = this.activeTransaction.getBTX();
                persistBTX(btx);
                // Captured while still locked so that onFinished can compare it with the
                // then-current activeTransaction and clear only this one.
                E2ETraceTransactionImpl activeTransaction = this.activeTransaction;
                rwl.writeLock().unlock();
                released = true;

                performUpload(uploader, uploadListener, activeTransaction);
            } else {
                // A transaction without requests is not uploaded, and any existing file is left as
                // it is.
                failed = true;
                rwl.writeLock().unlock();
                released = true;
                UploadResult upResult = new UploadResultImpl(
                        null,
                        "Can’t upload BTX: missing requests.");
                uploadListener.onUploadFailure(upResult);
                Log.w(LOG_TAG, upResult.getHint());
            }
        } catch (E2ETraceException ete) {
            // Any exception, including one from getBTX, persistBTX or uploader.send, frees the
            // upload slot in finally and is then rethrown unchanged.
            failed = true;
            throw ete;
        } catch (RuntimeException re) {
            failed = true;
            throw re;
        } catch (Error err) {
            failed = true;
            throw err;
        } finally {
            if (!released) {
                rwl.writeLock().unlock();
            }

            if (failed) {
                uploadRunning.set(false);
            }
        }
    }

    private void performUpload(Uploader uploader, UploadListener uploadListener,
                               E2ETraceTransactionImpl activeTransaction) {
        Map<String, String> headers = new HashMap<String, String>();
        // The Uploader receives a provider rather than bytes, so the file is opened only when the
        // uploader asks for the payload.
        headers.put("Content-Type", "multipart/form-data");
        UploaderListener uploaderListener = new BTXUploaderListener(uploadListener, activeTransaction);
        uploader.send(
                headers,
                new Uploader.PayloadProvider() {
                    @Override
                    public InputStream providePayload() throws IOException {
                        // Returns null if the file does not exist at that moment.
                        return getPersistedBTX();
                    }
                },
                uploaderListener
        );
    }

    /**
     * Decides whether a request may be traced: the result is Allowed only for an unended active
     * transaction with an unended active step. Otherwise it names the first failing check, testing
     * the transaction before the step.
     */
    RequestTracingStatus getRequestTracingStatus() {
        rwl.readLock().lock();
        try {
            if (activeTransaction == null) {
                return RequestTracingStatus.NoActiveTransaction;
            } else if (activeTransaction.getStatus() == E2ETraceTransaction.TransactionStatus.Ended) {
                return RequestTracingStatus.ActiveTransactionEnded;
            }

            E2ETraceStepImpl activeStep = (E2ETraceStepImpl) activeTransaction.getActiveStep();
            if (activeStep == null) {
                return RequestTracingStatus.NoActiveStep;
            } else if (activeStep.getStatus() == E2ETraceStep.StepStatus.Ended) {
                return RequestTracingStatus.ActiveStepEnded;
            } else {
                return RequestTracingStatus.Allowed;
            }
        } finally {
            rwl.readLock().unlock();
        }
    }

    // Integer.MIN_VALUE stands for "no tracing"
    private int traceLevel2Flags(E2ETraceLevel traceLevel) {
        // Must remain the exact inverse of traceFlags2Level for all four levels. For example,
        // MEDIUM is stored as 2697 and getE2ETraceLevel maps 2697 back to MEDIUM.
        int flags = Integer.MIN_VALUE;
        switch (traceLevel) {
            case NONE:
                flags = Integer.MIN_VALUE;
                break;
            case LOW:
                flags = 0;
                break;
            case MEDIUM:
                flags = 2697;
                break;
            case HIGH:
                flags = 3487;
                break;
            default:
                // An unmatched level keeps the initial Integer.MIN_VALUE, so tracing ends up off.
                StringBuilder sb = new StringBuilder();
                sb.append("No matching traceflag for level:")
                        .append(traceLevel)
                        .append(", setting NONE.");
                Log.w(LOG_TAG, sb.toString());
        }

        return flags;
    }

    private E2ETraceLevel traceFlags2Level(int traceFlags) {
        E2ETraceLevel traceLevel;

        switch (traceFlags) {
            case Integer.MIN_VALUE:
                traceLevel = E2ETraceLevel.NONE;
                break;
            case 0:
                traceLevel = E2ETraceLevel.LOW;
                break;
            case 2697:
                traceLevel = E2ETraceLevel.MEDIUM;
                break;
            case 3487:
                traceLevel = E2ETraceLevel.HIGH;
                break;
            default:
                // Any other flag value, for example 5 set elsewhere in the controller, is reported
                // as NONE with a warning.
                StringBuilder sb = new StringBuilder();
                sb.append("No matching tracelevel for flag:")
                        .append(traceFlags)
                        .append(", setting NONE.");
                Log.w(LOG_TAG, sb.toString());
                traceLevel = E2ETraceLevel.NONE;
        }

        return traceLevel;
    }

    /**
     * Opens the BTX file for reading and returns null when it is missing; the returned stream
     * belongs to the caller.
     */
    private InputStream getPersistedBTX() {
        if (ctx == null) {
            throw new IllegalStateException("Context is not initialized.");
        }
        FileInputStream btxStream = null;
        try {
            btxStream = ctx.openFileInput(BTX_FILENAME);
        } catch (FileNotFoundException fnfe) {
            //silent failure
        }

        return btxStream;
    }

    /**
     * Overwrites the file with the UTF-8 bytes of the BTX. Every failure, including a null btx, is
     * wrapped in an E2ETraceException.
     */
    private void persistBTX(String btx) throws E2ETraceException {
        if (ctx == null) {
            throw new IllegalStateException("Context is not initialized.");
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = ctx.openFileOutput(BTX_FILENAME, Context.MODE_PRIVATE);
            outputStream.write(btx.getBytes("UTF-8"));
        } catch (Exception fnfe) {
            throw new E2ETraceException("Failed to persist BTX", fnfe);
        } finally {
            // A close failure is reported too, so persisting can fail even after the write
            // succeeded.
            if (outputStream != null) {
                closeQuietly(outputStream);
            }
        }
    }

    /**
     * Turns an IOException from close into an E2ETraceException instead of ignoring it.
     */
    private static void closeQuietly(OutputStream out) throws E2ETraceException {
        try {
            out.close();
        } catch (IOException e) {
            throw new E2ETraceException("Failed to close BTX output stream after persisting", e);
        }
    }

    private void deletePersistedBTX() {
        if (ctx == null) {
            throw new IllegalStateException("Context is not initialized.");
        }
        // Context.deleteFile returns false when there is nothing to delete; that result is not
        // checked.
        ctx.deleteFile(BTX_FILENAME);
    }

    private UploadListener defaultUploadListener = new UploadListener() {
        @Override
        public void onUploadSuccess() {
            Log.i(LOG_TAG, "No callback on successful upload.");
        }

        @Override
        public void onUploadFailure(UploadResult result) {
            Log.w(LOG_TAG, "No callback on failed upload");
        }
    };

    private static class UploadResultImpl implements UploadResult {
        /**
         * Null when the failure was found before any upload started; otherwise it is the server's
         * HTTP status.
         */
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

        @Override
        public String toString() {
            return "ResponseCode:" + responseCode + ", Hint:" + hint;
        }
    }

    /**
     * Bridges the Uploader's completion callback to the caller's UploadListener and resets the
     * shared upload state afterwards.
     */
    private class BTXUploaderListener implements UploaderListener {

        private UploadListener uploadListener;
        /**
         * Transaction captured when the upload started, or null when a file from an earlier
         * session was sent.
         */
        private final E2ETraceTransactionImpl transaction;

        private BTXUploaderListener(
                UploadListener uploadListener,
                E2ETraceTransactionImpl transaction) {
            this.uploadListener = uploadListener;
            this.transaction = transaction;
        }

        @Override
        public void onFinished(boolean processingError, UploadResult result) {
            // Whatever the callbacks do, finally clears the transaction and frees the upload slot,
            // so a throwing listener cannot block later uploads.
            try {
                if (processingError) {
                    onProcessingError(result);
                } else {
                    onResponseReceived(result);
                }
            } finally {
                // Reset if still referring to the same transaction
                rwl.writeLock().lock();
                try {
                    // The reference comparison means a transaction started during the upload stays
                    // active.
                    if (activeTransaction == transaction) {
                        activeTransaction = null;
                    }
                } finally {
                    rwl.writeLock().unlock();
                }

                uploadRunning.set(false);
            }
        }

        private void onResponseReceived(UploadResult result) {
            Integer responseCode = result.getResponseStatusCode();

            // Only 201 counts as success, and the file is then deleted so the same BTX is not sent
            // again.
            if (responseCode == 201) {
                deletePersistedBTX();
                Log.i(LOG_TAG, "Upload was successful.");
                uploadListener.onUploadSuccess();
            } else {
                // For example, 401 gives "Authentication failure" and 500 gives the generic hint.
                // The listener gets a new result carrying the code and this hint, while the raw
                // result is only logged.
                String hint = errorMap.get(responseCode);
                if (hint == null) {
                    hint = "Unexpected server status received";
                }
                Log.e(LOG_TAG, "Upload failed. Result: " + result);
                uploadListener.onUploadFailure(new UploadResultImpl(responseCode, hint));
            }
        }

        private void onProcessingError(UploadResult result) {
            Log.e(LOG_TAG, "Upload failed with processing error. Result: " + result);
            // The uploader's own result is passed through unchanged.
            uploadListener.onUploadFailure(result);
        }
    }
}
