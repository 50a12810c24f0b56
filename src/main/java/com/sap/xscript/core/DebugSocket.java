/*
 * Thin wrapper over ClientSocket: open creates and connects it to host and port, and send and
 * close delegate to it. An instance built by the public constructor has no socket until open
 * assigns one.
 */
package com.sap.xscript.core;

import com.sap.xscript.net.ClientSocket;

class DebugSocket
{
	// used internally by DebugConsole for the logging socket


	public DebugSocket()
	{
		super();

		this.socket = null;

		return ;
	}



	public void close()
	{
		socket.close();
		return ;
	}



	public static DebugSocket open(String host, int port)
	{
		DebugSocket result = new DebugSocket();

		result.socket = new ClientSocket();
		result.socket.open(host, port);

		return result;
	}



	public void send(byte[] binary)
	{
		socket.send(binary);
		return ;
	}



	private ClientSocket socket;
}
