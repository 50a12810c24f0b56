package com.sap.smp.client.supportability.log.console;

import com.sap.smp.client.supportability.ClientLogEntry;

/**
 * A very basic serializer for writing the log to the console
 *
 *
 */
public class ConsoleLogSerializer {

    /**
     * 
     * @param logRecord
     *            mandatory parameter
     */
    public String serialize(ClientLogEntry logRecord) {
        return logRecord.getMessage();
            }

    /**
     * There is no inverse for this format: deSerialize always returns null.
     */
    public ClientLogEntry deSerialize(String logRecord) {
        return null;
    }

}
