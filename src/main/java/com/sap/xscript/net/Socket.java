/*
 * Abstract byte socket: subclasses supply close, receive and the three-argument send, to which the
 * two shorter send overloads delegate with start 0 and count Integer.MAX_VALUE.
 */
package com.sap.xscript.net;

import com.sap.xscript.core.ByteBuffer;

public abstract class Socket {
	public abstract void close();

	public abstract boolean receive(ByteBuffer data, int count);

	public void send(byte[] data) {
		send(data, 0, Integer.MAX_VALUE);
	}

	public void send(byte[] data, int start) {
		send(data, start, Integer.MAX_VALUE);
	}

	public abstract void send(byte[] data, int start, int count);
}
