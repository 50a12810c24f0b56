package com.sap.smp.client.supportability;

/**
 * Listener to receive callback notifications from the supportability upload.
 */
public interface UploadListener {
    /**
     * Callback being called when upload is successful.
     */
    void onUploadSuccess();

    /**
     * Callback being called when upload is not successful; some information may be provided using the
     * {@link UploadResult}.
     * @param result The {@link UploadResult} with additional information.
     */
    void onUploadFailure(UploadResult result);
}
