/*
 * Models one step of a traced transaction and owns the requests started under it. Each
 * startRequest call has TraceController add a new message to the step's model, wraps it in a
 * request and tells the transaction that a request exists. A read/write lock guards the status and
 * the request list, so starting requests and ending the step cannot interleave. Ending the step is
 * one-way and ends every request it holds.
 */
package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceLevel;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.e2e.btxmodel.TransactionStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of the E2ETraceStep interface.
 */
class E2ETraceStepImpl implements E2ETraceStep, E2ETrace {

    private static final String LOG_TAG = "SAP-E2ETraceStep";
    
    private final E2ETraceTransactionImpl transaction;
    private final TransactionStep tStep;
    /**
     * Appended only in startRequest and walked by endStep, both under the write lock.
     */
    private final List<E2ETraceRequest> requests = new ArrayList<E2ETraceRequest>();
    private final TraceController btxController = TraceController.getInstance();
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Moves only from Started to Ended; nothing sets it back, so an ended step refuses new
     * requests for good.
     */
    private volatile StepStatus status = StepStatus.Started;
    
    E2ETraceStepImpl(final E2ETraceTransactionImpl transaction, final TransactionStep tStep) {
        this.transaction = transaction;
        this.tStep = tStep;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void endStep() {
        this.rwl.writeLock().lock();
        try {
            // Makes endStep idempotent: a second call returns before ending the requests again.
            if (this.status == StepStatus.Ended) {
                return;
            }
            this.status = StepStatus.Ended;
            
            /*
             * End all contained requests in case they haven't been.
             */
            for (final E2ETraceRequest request : this.requests) {
                request.endRequest();
            }
        } finally {
            this.rwl.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E2ETraceRequest startRequest() {
        this.rwl.writeLock().lock();
        try {
            if (this.status == StepStatus.Ended) {
                Log.w(LOG_TAG, "startRequest() was called while this step has already been ended, returning silently.");
                // Callers get null, not an exception, once the step has ended and must check for
                // it.
                return null;
            }
            
            // addMessage numbers the message as the step's message count plus one, so the third
            // request in step 2 gets message index 3 and a correlation ID ending in "-2-3". The
            // transaction's flag is set before the request is listed, while the write lock is
            // still held.
            final E2ETraceRequestImpl request = new E2ETraceRequestImpl(this.btxController.addMessage(this.tStep));
            this.transaction.requestAdded();
            this.requests.add(request);
            return request;
        } finally {
            this.rwl.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endRequest(final E2ETraceRequest request) {
        if (request != null) {
            request.endRequest();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E2ETraceRequest> getRequests() {
        this.rwl.readLock().lock();
        try {
            // The unmodifiable wrapper is a view over the live list, so requests started later
            // also show up through it.
            return Collections.unmodifiableList(this.requests);
        } finally {
            this.rwl.readLock().unlock();
        }
    }

    @Override
    public StepStatus getStatus() {
        this.rwl.readLock().lock();
        try {
            return this.status;
        } finally {
            this.rwl.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E2ETraceLevel getE2ETraceLevel() {
        // The trace level is read through the transaction from the manager, so every step of one
        // transaction reports the same level.
        return this.transaction.getTraceManager().getE2ETraceLevel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endTraceRequest(final E2ETraceRequest request) {
        if (request != null) {
            request.endRequest();
        }
    }

}
