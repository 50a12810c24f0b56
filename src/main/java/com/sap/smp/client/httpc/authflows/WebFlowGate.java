/*
 * Coordinates blocking callers through one monitor and a latch for each flow run. The first caller
 * for a free gate becomes the starter: it records the key, creates the latch and starts the flow.
 * Callers with the same key share that latch and its result array. Callers with another key wait
 * on the monitor until the completion clears the key.
 */
package com.sap.smp.client.httpc.authflows;

import java.util.concurrent.CountDownLatch;

/**
 * Lets one web login flow run at a time. Conversations needing a flow for the same key share the running one and
 * its result; a conversation needing another key waits until the running flow ends and then starts its own.
 */
final class WebFlowGate {

	/**
	 * Starts a web flow, which reports its result through the given completion exactly once.
	 */
	interface WebFlow {
		void start(Completion completion);
	}

	interface Completion {
		void complete(boolean success);
	}

	/**
	 * These three fields are guarded by the gate's monitor. While currentKey is non-null they
	 * describe the running flow, and a null currentKey means no flow is running.
	 */
	private String currentKey;
	private CountDownLatch latch;
	private boolean[] result;

	/**
	 * Runs or joins the flow for the key and blocks until it has ended.
	 * @return <code>true</code> if the flow succeeded
	 * @throws IllegalStateException if the thread is interrupted while waiting
	 */
	boolean perform(final String key, final WebFlow flow) {
		final CountDownLatch flowLatch;
		final boolean[] flowResult;
		boolean starter = false;
		synchronized (this) {
			// Waits only while a flow with a different key runs. Thread A starting "x", thread B
			// joining "x" and thread C with "y" leave C here until A's flow completes.
			while (currentKey != null && !currentKey.equals(key)) {
				try {
					wait();
				} catch (final InterruptedException e) {
					throw new IllegalStateException("Waiting for the previous web flow was interrupted", e); //$NON-NLS-1$
				}
			}
			// If the key is still set at this point, it equals ours, so the caller joins the
			// running flow instead of starting one.
			if (currentKey == null) {
				currentKey = key;
				latch = new CountDownLatch(1);
				result = new boolean[1];
				starter = true;
			}
			// The latch and result are copied into locals while the lock is held. A flow started
			// later replaces the fields, but this caller still waits on its own run.
			flowLatch = latch;
			flowResult = result;
		}
		if (starter) {
			final Completion completion = new Completion() {
				// This flag keeps the result fixed and stops the key from being cleared twice when
				// a flow reports more than once.
				private boolean done;

				@Override
				public void complete(final boolean success) {
					synchronized (WebFlowGate.this) {
						if (done) {
							return;
						}
						done = true;
						flowResult[0] = success;
						// The key is cleared before the latch is released, so waiting callers with
						// another key can start their own flow right away.
						currentKey = null;
						WebFlowGate.this.notifyAll();
					}
					flowLatch.countDown();
				}
			};
			try {
				flow.start(completion);
			} catch (final RuntimeException e) {
				// If start throws, the flow is completed as failed so that joiners and waiters are
				// released, and the exception is then rethrown to the starter.
				completion.complete(false);
				throw e;
			}
		}
		try {
			flowLatch.await();
		} catch (final InterruptedException e) {
			throw new IllegalStateException("Waiting for the web flow was interrupted", e); //$NON-NLS-1$
		}
		// The result is read after the latch opens, and the latch opens only after the value was
		// written.
		return flowResult[0];
	}
}
