/*
 * Converts seconds to milliseconds for Thread.sleep, so 2 gives a 2000 ms sleep; a negative count
 * makes Thread.sleep throw IllegalArgumentException.
 */
package com.sap.xscript.core;

public abstract class ThreadSleep
{
    /**
     * Sleeps for the given seconds; an interrupt ends the sleep early and stays set on the thread.
     */
    public static void forSeconds(long seconds)
    {
        try
        {
            Thread.sleep(seconds * 1000L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
