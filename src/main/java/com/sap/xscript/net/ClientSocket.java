/*
 * Sends bytes over a TCP connection that open creates with java.net.Socket; open keeps the
 * connection's output stream, and the three-argument send writes to it, with the shorter send
 * overloads delegating there. close does nothing when no connection is held, and it clears both
 * fields even when closing fails. Each IOException is wrapped in a RuntimeIOException inside a
 * SocketException whose message names the failing step.
 */
package com.sap.xscript.net;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NotImplementedException;
import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.OutputStream;

public class ClientSocket extends Socket {
	private OutputStream my_output;
	private java.net.Socket my_socket;

	public void close() {
		// Returns early when open never succeeded or close already ran, so a second close is
		// harmless.
		if (my_socket == null) return;
		try {
			my_output.close();
			my_socket.close();
		} catch (IOException ex) {
			throw SocketException.withCauseAndMessage(new RuntimeIOException(ex), "close");
		} finally {
			// Cleared in finally so a failed close still leaves the object closed and a later
			// close returns at once.
			my_output = null;
			my_socket = null;
		}
	}

	public void open(String host, int port) {
		// Built before connecting so a failure can name the endpoint, e.g. host "db" and port 80
		// give the message "open db:80".
		String endpoint = CharBuffer.append3(host, ":", IntFunction.toString(port));
		try {
			my_socket = new java.net.Socket(host, port);
			my_output = my_socket.getOutputStream();
		} catch (IOException ex) {
			throw SocketException.withCauseAndMessage(new RuntimeIOException(ex), "open " + endpoint);
		}
	}

	public boolean receive(ByteBuffer data, int count) {
		throw new NotImplementedException();
	}

	public void send(byte[] data) {
		send(data, 0, Integer.MAX_VALUE);
	}

	public void send(byte[] data, int start) {
		send(data, start, Integer.MAX_VALUE);
	}

	public void send(byte[] data, int start, int maxCount) {
		// maxCount is a byte count, capped at the bytes remaining after start: with 10 bytes, start 3
		// and maxCount 5, min(5, 10 - 3) = 5 bytes are written. A start past the end clamps the count
		// to 0.
		int count = IntMath.max(0, IntMath.min(maxCount, data.length - start));
		try {
			my_output.write(data, start, count);
		} catch (IOException ex) {
			throw SocketException.withCauseAndMessage(new RuntimeIOException(ex), "write");
		}
	}
}
