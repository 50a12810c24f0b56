/*
 * Wraps the connection's output stream; each write first asks the flow whether it was cancelled,
 * and then counts the bytes it passed on.
 */
package com.sap.smp.client.httpc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

/**
 * The request body stream handed to request listeners. It counts the bytes written (for E2E tracing) and throws
 * a {@link CancellationException} once the conversation has been cancelled.
 */
class HttpRequestOutputStream extends FilterOutputStream {

	private final CancellationCallback flow;
	private long byteCounter;

	HttpRequestOutputStream(final CancellationCallback flow, final OutputStream out) {
		super(out);
		this.flow = flow;
	}

	long getByteCounter() {
		return this.byteCounter;
	}

	private void checkCancelled() {
		if (this.flow.isCancelled()) {
			// CancellationException is unchecked, so it passes through listener code that only
			// handles IOException.
			throw new CancellationException("The conversation has been cancelled.");
		}
	}

	@Override
	public void write(final int b) throws IOException {
		checkCancelled();
		this.out.write(b);
		this.byteCounter++;
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		checkCancelled();
		this.out.write(b, off, len);
		// The array write passes the whole range on at once instead of FilterOutputStream's
		// byte-by-byte loop; write(byte[]) also arrives here, so each byte is counted once, and
		// only after the write returns.
		this.byteCounter += len;
	}
}
