package com.sap.smp.client.supportability;

/**
 * Configuration enum representing the various log destinations.
 */
public enum ClientLogDestination {
    /** Represents the console (logcat) */
    CONSOLE,
    /** represents the file system */
    FILESYSTEM
}
