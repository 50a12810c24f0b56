package com.sap.smp.client.supportability;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Interface providing the necessary abstraction to upload a given set of data to the server.
 */
public interface Uploader {

    /**
     * Used to provide the payload for the upload via an {@link InputStream}.
     */
    public interface PayloadProvider {

        /**
         * Provides the payload for the sending performed using the
         * {@link Uploader#send(Map, PayloadProvider, UploaderListener)} method.
         *
         * @return the payload (can't be <code>null</code>)
         * @throws IOException if an error occurs retrieving the payload
         */
        InputStream providePayload() throws IOException;
    }

    /**
     * Method used for sending a given message to the SMP.
     *
     * @param header the headers that should be set for the HTTP connection
     * @param contentProvider the payload provider for the upload
     * @param listener will receive the result of the upload process
     */
    void send(Map<String,String> header, PayloadProvider contentProvider, UploaderListener listener);
}
