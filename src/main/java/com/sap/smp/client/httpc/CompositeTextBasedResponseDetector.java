/*
 * Each conversation flow gets its own copy, because the stream set by useInputStream is
 * per-instance state, while the detectors themselves are shared between copies. Detection stops at
 * the first detector that returns a charset. It returns null when none does or when the list is
 * empty.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Chains text-based response detectors: they are asked in order and the first charset found wins. Before each
 * detector the response stream given by {@link #useInputStream(InputStream)} is marked and afterwards it is reset,
 * so that every detector and finally the response listener read the body from its first byte.
 */
final class CompositeTextBasedResponseDetector implements ITextBasedResponseDetector {

	/**
	 * How many bytes a detector may read before the mark is lost.
	 */
	private static final int DETECTION_READ_LIMIT = 8192;

	private final List<ITextBasedResponseDetector> detectors;
	private InputStream in;

	CompositeTextBasedResponseDetector(final ITextBasedResponseDetector... detectors) {
		// Null entries stay in the list and are skipped during detection.
		this.detectors = Arrays.asList(detectors);
	}

	/**
	 * Returns a new composite with the same detectors, so that each conversation flow has its own stream.
	 */
	CompositeTextBasedResponseDetector copy() {
		return new CompositeTextBasedResponseDetector(this.detectors.toArray(new ITextBasedResponseDetector[this.detectors.size()]));
	}

	/**
	 * Sets the buffered stream (supporting mark and reset) which the detectors read through the event.
	 */
	void useInputStream(final InputStream in) {
		this.in = in;
	}

	@Override
	public Charset performDetection(final IReceiveEvent event) throws IOException {
		for (final ITextBasedResponseDetector detector : this.detectors) {
			if (detector == null) {
				continue;
			}
			if (this.in != null) {
				this.in.mark(DETECTION_READ_LIMIT);
			}
			final Charset charset;
			try {
				charset = detector.performDetection(event);
			} finally {
				if (this.in != null) {
					this.in.reset();
				}
			}
			if (charset != null) {
				return charset;
			}
		}
		return null;
	}
}
