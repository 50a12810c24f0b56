/*
 * Keeps, for each thread, a stack of open intervals in a ThreadLocal. The top of the stack is the
 * current interval, and each new interval is also added as a child of the one below it, which
 * builds the tree that is logged. Every end goes through end(), which stamps the end time and,
 * when the stack becomes empty, logs the root's tree and removes the thread's stack. The singleton
 * holds no other state, so threads never share intervals.
 */
package com.sap.smp.client.etm;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Elapsed time meter: measures nested, named intervals per thread. {@link #start(String, String, boolean)} opens an
 * interval inside the one currently open, {@link #next(String, String)} ends the current interval and opens a
 * sibling, {@link #stop(String)} ends an interval together with any interval still open inside it. When an
 * outermost interval ends, the tree of its measured times is written to the debug log.
 */
public final class ElapsedTimeMeter {

	private static final String TAG = "com.sap.smp.etm";
	private static final ElapsedTimeMeter INSTANCE = new ElapsedTimeMeter();

	/**
	 * A per-thread stack of open intervals with the innermost first; ArrayDeque push and its
	 * iterator both work from the head, so find() sees the innermost interval first.
	 */
	private final ThreadLocal<Deque<Interval>> open = new ThreadLocal<Deque<Interval>>() {
		@Override
		protected Deque<Interval> initialValue() {
			return new ArrayDeque<Interval>();
		}
	};

	private ElapsedTimeMeter() {
	}

	public static ElapsedTimeMeter getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens an interval inside the interval currently open on this thread.
	 * @param intervalId the id by which the interval is ended
	 * @param description the text written for the interval
	 * @param restart if <code>true</code>, an interval of the same id still open on this thread is ended first
	 */
	public void start(final String intervalId, final String description, final boolean restart) {
		Deque<Interval> stack = this.open.get();
		if (restart && find(stack, intervalId) != null) {
			stop(intervalId);
			// stop() may have emptied the stack, and end() then removed the thread's deque;
			// fetching it again gets the new deque, so the interval pushed below is still tracked.
			stack = this.open.get();
		}
		final Interval parent = stack.peek();
		// The depth is the parent's plus one and only drives the indentation of the log line; a
		// root has depth 0.
		final Interval interval = new Interval(intervalId, description, parent == null ? 0 : parent.depth + 1);
		if (parent != null) {
			parent.children.add(interval);
		}
		stack.push(interval);
	}

	/**
	 * Ends the interval currently open on this thread and opens a new one at the same level.
	 */
	public void next(final String intervalId, final String description) {
		final Deque<Interval> stack = this.open.get();
		final Interval current = stack.peek();
		if (current != null) {
			// When the current interval is a root, ending it logs its tree, and start() then opens
			// a new root rather than a sibling inside that tree.
			end(stack);
		}
		start(intervalId, description, false);
	}

	/**
	 * Ends the interval of the given id and every interval opened inside it. Does nothing if no such interval is
	 * open on this thread.
	 */
	public void stop(final String intervalId) {
		final Deque<Interval> stack = this.open.get();
		// Checking first keeps the loop below from popping the whole stack, and from popping an
		// empty one, when the id is not open.
		if (find(stack, intervalId) == null) {
			return;
		}
		Interval ended;
		// Pops from the innermost interval outward until the first one with the id; with duplicate
		// ids the innermost match ends, which is the same one find() returned.
		do {
			ended = end(stack);
		} while (!ended.id.equals(intervalId));
	}

	private static Interval find(final Deque<Interval> stack, final String intervalId) {
		for (final Iterator<Interval> it = stack.iterator(); it.hasNext();) {
			final Interval interval = it.next();
			if (interval.id.equals(intervalId)) {
				return interval;
			}
		}
		return null;
	}

	private Interval end(final Deque<Interval> stack) {
		final Interval interval = stack.pop();
		interval.endNanos = System.nanoTime();
		if (stack.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			interval.appendTo(sb);
			Log.d(TAG, sb.toString());
			// Clears the thread's slot so a finished tree is not kept alive; the next get()
			// creates a fresh deque.
			this.open.remove();
		}
		return interval;
	}

	private static final class Interval {
		private final String id;
		private final String description;
		private final int depth;
		/**
		 * Taken when the interval is constructed, which is when start() opens it.
		 */
		private final long startNanos = System.nanoTime();
		private long endNanos;
		private final List<Interval> children = new ArrayList<Interval>();

		private Interval(final String id, final String description, final int depth) {
			this.id = id;
			this.description = description;
			this.depth = depth;
		}

		private void appendTo(final StringBuilder sb) {
			for (int i = 0; i < this.depth; i++) {
				sb.append("  ");
			}
			sb.append(this.description).append(" [").append(this.id).append("]: ")
					.append((this.endNanos - this.startNanos) / 1000L).append(" us\n");
			for (final Interval child : this.children) {
				child.appendTo(sb);
			}
		}
	}
}
