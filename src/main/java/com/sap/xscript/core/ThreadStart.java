/*
 * Starts the task on a fresh thread and returns at once, without waiting for it or joining it.
 */
package com.sap.xscript.core;

public abstract class ThreadStart
{
    /**
     * Runs the task in a new daemon thread, which does not keep the process alive.
     */
    public static void inBackground(Runnable task)
    {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
