/*
 * Background Runnable that flushes DebugConsole once a second in an endless loop. startOnce is
 * synchronized and checks the started_ flag, so at most one such thread is started per class load.
 */
package com.sap.xscript.core;

// background thread that flushes the DebugConsole writer once per second

class DebugConsole_FlushThread
	implements Runnable
{
	public DebugConsole_FlushThread()
	{
		super();

		return ;
	}



	private static boolean getStarted()
	{
		boolean result = started_;
		return result;
	}



	public void run()
	{
		while(true) {
			DebugConsole.flush();
			ThreadSleep.forSeconds(1L);
		}
	}



	private static void setStarted(boolean value)
	{
		started_ = value;
		return ;
	}



	public void start()
	{
		ThreadStart.inBackground(this);

		return ;
	}



	public synchronized static void startOnce()
	{
		if(!getStarted())
		{
			DebugConsole_FlushThread thread = new DebugConsole_FlushThread();
			thread.start();
			setStarted(true);
		}

		return ;
	}


	private static boolean started_ = false;
}
