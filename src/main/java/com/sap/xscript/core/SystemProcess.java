/*
 * Ends the whole JVM through System.exit; the call does not return to the caller.
 */
package com.sap.xscript.core;

public abstract class SystemProcess
{
    /**
     * Ends the process with the given status.
     */
    public static void exit(int status)
    {
        System.exit(status);
    }
}
