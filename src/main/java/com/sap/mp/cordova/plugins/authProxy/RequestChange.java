/*
 * Plain mutable holder for one queued socket change. Its fields are set in the constructor and
 * read by the selector thread.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.nio.channels.SocketChannel;

/**
 * A change queued for the selector thread of RequestRedirector: type 2 sets the interest ops of
 * the socket, type 3 stops the selector loop.
 */
class RequestChange {

	SocketChannel socket;
	int type;
	int ops;

	RequestChange(SocketChannel socket, int type, int ops) {
		this.socket = socket;
		this.type = type;
		this.ops = ops;
	}
}
