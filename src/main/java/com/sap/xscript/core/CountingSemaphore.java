/*
 * Fair counting semaphore over java.util.concurrent.Semaphore: waiting threads get permits in FIFO
 * order. Interruptions while waiting are rethrown as unchecked RuntimeException.
 */
package com.sap.xscript.core;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CountingSemaphore
{
	// a counting semaphore (has a number of permits)


	protected CountingSemaphore()
	{
		super();

		this.mySemaphore = null;

		return ;
	}



	public CountingSemaphore(int count)
	{
		super();

		// The initial permit count must be at least 1.
		Assert.isTrue(count > 0, "CountingSemaphore.xs:16:9");

		this.mySemaphore = new Semaphore(count, true);

		return ;
	}



	public void acquire()
	{
		try
		{
			this.mySemaphore.acquire();
		}
		catch(InterruptedException exception)
		{
			throw new RuntimeException(exception);
		}

		return ;

	}



	public void release()
	{
		this.mySemaphore.release();

		return ;
	}



	/**
	 * Returns false if no permit became free within timeoutMillis milliseconds.
	 */
	public boolean tryAcquire(int timeoutMillis)
	{
		boolean result;

		try
		{
			result = this.mySemaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
		}
		catch(InterruptedException exception)
		{
			throw new RuntimeException(exception);
		}

		return result;
	}



	private Semaphore mySemaphore;
}
