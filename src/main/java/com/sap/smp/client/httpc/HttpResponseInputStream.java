/*
 * Wraps the connection's input stream and checks the flow's cancellation flag before every read
 * and skip; read(byte[]) reaches the checked array read through FilterInputStream.
 */
package com.sap.smp.client.httpc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * The response stream handed to detectors, filters and listeners. Reading fails with an
 * {@link InterruptedIOException} once the conversation has been cancelled; mark, reset and close are passed on.
 */
class HttpResponseInputStream extends FilterInputStream {

	private final CancellationCallback flow;

	HttpResponseInputStream(final CancellationCallback flow, final InputStream in) {
		super(in);
		this.flow = flow;
	}

	private void checkCancelled() throws IOException {
		if (this.flow.isCancelled()) {
			// InterruptedIOException is an IOException, so readers stop through their normal I/O
			// error handling; the check runs before each call, so a read already blocked in the
			// wrapped stream is not cut short.
			throw new InterruptedIOException("The conversation has been cancelled.");
		}
	}

	@Override
	public int read() throws IOException {
		checkCancelled();
		return super.read();
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		checkCancelled();
		return super.read(b, off, len);
	}

	@Override
	public long skip(final long n) throws IOException {
		checkCancelled();
		return super.skip(n);
	}
}
