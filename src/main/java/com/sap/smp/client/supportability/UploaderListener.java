package com.sap.smp.client.supportability;

/**
 * Listener to receive notifications from the Uploader.
 */
public interface UploaderListener {

    /**
     * Method called when the given message has been sent.
     *
     * @param success was the message successfully sent
     * @param result associated result for the message upload if it has
     *               or <code>null</code> if there is none
     */
    void onFinished(boolean success, UploadResult result);
}
