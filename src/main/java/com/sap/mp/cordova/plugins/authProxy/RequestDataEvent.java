/*
 * Holds a socket channel together with a byte array, both public fields set by the constructor.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.nio.channels.SocketChannel;

public class RequestDataEvent {

	public SocketChannel socket;
	public byte[] data;
	
	public RequestDataEvent(SocketChannel newSocket, byte[] newData)
	{
		socket = newSocket;
		data = newData;
	}
}
