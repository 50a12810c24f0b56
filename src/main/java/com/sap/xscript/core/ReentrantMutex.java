/*
 * Lock wrapper; a thread that locks twice must unlock twice before another thread can enter.
 */
package com.sap.xscript.core;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock that its holder may take again; ConditionVariable waits on its mutex.
 */
public class ReentrantMutex
{
    final ReentrantLock mutex = new ReentrantLock();

    public void lock()
    {
        mutex.lock();
    }

    public void unlock()
    {
        mutex.unlock();
    }
}
