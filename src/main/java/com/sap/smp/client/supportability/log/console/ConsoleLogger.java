/*
 * Sends one log entry to Android's logcat, with the entry's source name as the tag and its message
 * as the text. A single shared instance comes from a lazily loaded holder class, and it keeps no
 * state, so calls from different threads do not affect each other.
 */
package com.sap.smp.client.supportability.log.console;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.net.UnknownHostException;

public class ConsoleLogger {
    private static final String SEP = " | ";

    private static class SingletonHolder {
        private final static ConsoleLogger INSTANCE = new ConsoleLogger();
    }

    private ConsoleLogger() {

    }

    public static ConsoleLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String getConsoleMsg(ClientLogEntry lEntry) {
        String msg = "";
        msg += lEntry.getMessage();
        return msg;
    }

    public void log(ClientLogEntry lEntry) {

        ClientLogLevel level = lEntry.getLogLevel();
        String msg = getConsoleMsg(lEntry);
        String source = lEntry.getSourceName();
        Throwable e = lEntry.getException();
        // An unknown-host failure gets its class name and message added to the text, e.g. "fetch
        // failed UnknownHostException myhost". The throwable is still passed to logcat below.
        if (e != null && e instanceof UnknownHostException) {
            msg += " UnknownHostException";
            if (e.getMessage() != null)
                msg += " " + e.getMessage();
        }
        if (e == null) {
			// FATAL and ERROR both map to Log.e. Any level without a case here, such as ALL, falls
			// through and prints nothing.
			switch (level) {

			case FATAL:
				Log.e(source, msg);
				break;
			case ERROR:
				Log.e(source, msg);
				break;
			case WARNING:
				Log.w(source, msg);
				break;
			case INFO:
				Log.i(source, msg);
				break;
			case DEBUG:
				Log.d(source, msg);
				break;
			}
        } else {
			// Same level mapping as above, but each call also passes the throwable, so logcat
			// prints its stack trace.
			switch (level) {

			case FATAL:
				Log.e(source, msg, e);
				break;
			case ERROR:
				Log.e(source, msg, e);
				break;
			case WARNING:
				Log.w(source, msg, e);
				break;
			case INFO:
				Log.i(source, msg, e);
				break;
			case DEBUG:
				Log.d(source, msg, e);
				break;
            }
        }
    }
}
