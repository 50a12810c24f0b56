/*
 * Condition variable bound to a ReentrantMutex. Its Condition comes from the lock held inside that
 * mutex, so waits and signals coordinate with code locking the same mutex.
 */
package com.sap.xscript.core;

import java.util.concurrent.locks.Condition;

public class ConditionVariable
{
	protected ConditionVariable()
	{
		this.mutex     = null;
		this.condition = null;

		return ;
	}



	public ConditionVariable(ReentrantMutex mutex)
	{
		this.mutex     = null;
		this.condition = null;

		setMutex(mutex);
		// The Condition must come from the same lock the callers hold, or await and signal cannot
		// pair up.
		this.condition = mutex.mutex.newCondition();

		return ;
	}



	/**
	 * Waits without reacting to thread interrupts.
	 */
	public void await()
	{
		this.condition.awaitUninterruptibly();

		return ;
	}



    private ReentrantMutex getMutex()
	{
		ReentrantMutex result = this.mutex;
		return result;
	}



    private void setMutex(ReentrantMutex value)
	{
		this.mutex = value;

		return ;
	}



	public void signal()
	{
		this.condition.signal();

		return ;
	}



	private ReentrantMutex mutex;

	private Condition      condition;
}
