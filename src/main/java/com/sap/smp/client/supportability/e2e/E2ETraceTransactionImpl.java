/*
 * Drives the lifecycle of one traced business transaction over its BusinessTransaction model. At
 * most one step is active at a time: starting a new step ends an unfinished previous one, and
 * ending the transaction ends the active step, which in turn ends that step's requests. getBTX
 * ends the transaction first and then serializes the model. Status and the active step are guarded
 * by a read/write lock, and steps report back through requestAdded.
 */
package com.sap.smp.client.supportability.e2e;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.supportability.E2ETraceException;
import com.sap.smp.client.supportability.E2ETraceStep;
import com.sap.smp.client.supportability.E2ETraceStep.StepStatus;
import com.sap.smp.client.supportability.E2ETraceTransaction;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of the E2ETraceTransaction interface.
 */
class E2ETraceTransactionImpl implements E2ETraceTransaction {

    private static final String LOG_TAG = "SAP-E2ETraceTransaction";

    private final E2ETraceManagerImpl enclosingManager;
    private final TraceController btxController;
    private final BusinessTransaction bt;
    private final ReadWriteLock rwl;
    private final Context ctx;
    private volatile TransactionStatus status;
    private volatile E2ETraceStepImpl activeStep;
    /**
     * Set by E2ETraceStepImpl.startRequest and never reset; getBTX and containsRequest read it.
     */
    private boolean requestAdded;

    E2ETraceTransactionImpl(final E2ETraceManagerImpl enclosingManager, final BusinessTransaction bt, final Context context) {
        this.btxController = TraceController.getInstance();
        this.rwl = new ReentrantReadWriteLock();
        this.status = TransactionStatus.Started;
        this.enclosingManager = enclosingManager;
        this.bt = bt;
        this.ctx = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endTransaction() {
        this.rwl.writeLock().lock();
        try {
            // Repeated calls return here, so the root context ID is cleared and the step is ended
            // only once.
            if (this.status == TransactionStatus.Ended) {
                return;
            }
            this.status = TransactionStatus.Ended;

            /*
             * Reset context id as the business transaction is no longer active.
             */
            Supportability.getInstance().getClientLogManager(this.ctx).setRootContextId(null);
            // The step is ended while this write lock is held, so the lock order is always
            // transaction first, then step, the same order startStep uses.
            if (this.activeStep != null) {
                this.activeStep.endStep();
            }
        } finally {
            this.rwl.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBTX() throws E2ETraceException {

        /*
         * Before starting generate, call endTransaction as this will call endStep(), which in turn will end all open requests.
         */
        endTransaction();
        // Only logged: a transaction with no requests is still serialized.
        if (!this.requestAdded) {
            Log.e(LOG_TAG, "BTX validation failure: at least one request shall be part of the BTX.");
        }

        final String BTX;
        try {
            // generateBTX first removes steps with no messages, so steps that never started a
            // request are absent from the XML. Any serialization failure is rethrown with the
            // transaction name.
            BTX = this.btxController.generateBTX(this.bt);
        } catch (final BTXSerializationException e) {
            throw new E2ETraceException("BTX generation failed for transaction: " + this.bt.getName(), e);
        }
        return BTX;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E2ETraceStep getActiveStep() {
        this.rwl.readLock().lock();
        try {
            return this.activeStep;
        } finally {
            this.rwl.readLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E2ETraceStep startStep() {
        this.rwl.writeLock().lock();
        try {
            if (this.status == TransactionStatus.Ended) {
                Log.w(LOG_TAG, "Step could not be started as the active transaction has already been ended.");
                // A null return tells the caller that the transaction has ended and no step was
                // created.
                return null;
            }
            // An already ended step is simply replaced, while a started one is ended first so its
            // requests are closed.
            if (this.activeStep != null && this.activeStep.getStatus() != StepStatus.Ended) {
                Log.w(LOG_TAG, "startStep() was called while the currently active step is in started status. "
                        + "Ending it and starting a new step.");
                this.activeStep.endStep();
            }
            // Old steps stay in the model. createStep numbers the new one as the step count plus
            // one, so a third step gets the ID "<transaction id>-3" and the name "Step-3".
            this.activeStep = new E2ETraceStepImpl(this, this.btxController.createStep(this.bt));
            return this.activeStep;
        } finally {
            this.rwl.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endStep(final E2ETraceStep step) {
        // Works on any step passed in, not only the active one, and does not clear activeStep.
        if (step != null) {
            step.endStep();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TransactionStatus getStatus() {
        this.rwl.readLock().lock();
        try {
            return this.status;
        } finally {
            this.rwl.readLock().unlock();
        }
    }

    /**
     * Steps use this to reach the manager's trace level.
     */
    E2ETraceManagerImpl getTraceManager() {
        return this.enclosingManager;
    }

    void requestAdded() {
        this.requestAdded = true;
    }

    boolean containsRequest() {
        return this.requestAdded;
    }

}
