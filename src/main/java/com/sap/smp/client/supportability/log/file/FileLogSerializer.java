/*
 * Turns one log entry into a byte array with standard Java object serialization, and turns such an
 * array back into an entry. FileLogger stores these arrays on disk behind a length prefix and
 * reads them back through deserialize. If the attached exception cannot be serialized,
 * serialization retries once after replacing that exception on the caller's entry, so the entry
 * passed in may come back changed. Other I/O failures surface as IllegalStateException rather than
 * as checked exceptions.
 */
package com.sap.smp.client.supportability.log.file;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * A simple Log Serializer
 * 
 */
class FileLogSerializer {

    private static final String TAG = "SAP-FileLogSerializer";

    /**
     * 
     * @param entry
     *            mandatory parameter
     */
    static byte[] serialize(ClientLogEntryImpl entry) {

        // Stays null, and is returned as null, when the retry with a replacement exception also
        // fails.
        byte[] eBytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            if (entry != null) {
                oos.writeObject(entry);
            }
            eBytes = bos.toByteArray();
        } catch (NotSerializableException nSE) {

            Log.w(TAG, "Not serializable exception: ", entry.getException());
            // replace the exception with a generic serializable one
            Exception newException = new Exception(entry.getException().getMessage());
            // The replacement keeps the original message and stack trace, so the logged throw
            // location survives even though the exception's class becomes plain Exception.
            newException.setStackTrace(entry.getException().getStackTrace());
            entry.setException(newException);
            try {
                // Release previous streams
                if (oos != null) {
                    // The first stream has already put a header and part of the entry into bos.
                    // Closing it and resetting the buffer lets the retry start from an empty array
                    // with a single header.
                    closeQuietly(oos);
                }
                // Drop the partially written record
                bos.reset();
                // Create new streams
                oos = new ObjectOutputStream(bos);
                oos.writeObject(entry);
                eBytes = bos.toByteArray();
                Log.d(TAG, "Succesfully serialized entry by replacing exception with custom exception");
            } catch (Exception e1) {
                Log.e(TAG, "Error serializing log entry with custom exception", e1);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error serializing log entry", e);
            // Any other write failure is rethrown unchecked to the caller, so no partial array is
            // returned.
            throw new IllegalStateException(e);
        } finally {
            if (oos != null) {
                closeQuietly(oos);
            }
        }

        return eBytes;
    }

    private static void closeQuietly(ObjectOutputStream closeable) {
        try {

            closeable.close();

        } catch (IOException e) {
            Log.e(TAG, "Error closing output stream during log entry serialization", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Expects exactly the bytes that one serialize call produced. An object of any other type
     * yields null, while corrupt data or an unknown class throws IllegalStateException.
     */
    static ClientLogEntry deserialize(byte[] record) {

        ClientLogEntry rtn = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(record);
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(bis);
            Object res = ois.readObject();

            if (res instanceof ClientLogEntry) {

                rtn = (ClientLogEntry) res;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error during deserialization of log records", e);
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error during deserialization of log records", e);
            throw new IllegalStateException(e);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                // ignore quietly
            }
        }
        return rtn;
    }

    /**
     * Prevent instantiation 
     * 
     */
    private FileLogSerializer() {

    }
}
