package com.sap.smp.client.supportability;

/**
 * Holds the result of the upload operation.
 * The fields may give more details for the upload being
 * finished without success.
 *
 */
public interface UploadResult {
    /**
     * @return HTTP status code returned by the server.
     */
    Integer getResponseStatusCode();

    /**
     * A hint may be provided for debugging.
     * @return Hint explaining the upload failure.
     */
    public String getHint();

    /* Hint constants explaining failures. */
    public String HINT_AUTHENTICATION_FAILURE = "Authentication failure";
    /**
     * Constant fields of an interface are implicitly public, static and final; these strings are
     * shared hint texts.
     */
    public String HINT_REGISTRATION_FAILURE = "Registration failure";
    public String HINT_MISSING_REQUESTS = "Can’t upload BTX: missing requests.";
    public String HINT_UNEXPECTED_SERVER_STATUS = "Unexpected server status received";
    public String HINT_ONLY_POST_ALLOWED = "Only POST operation is allowed";
    public String HINT_WRONG_CONTENT_TYPE = "Wrong content type";
    public String HINT_WRONG_REGISTRATION_ID = "Missing or wrong registration ID";
    /**
     * Used as a hint in an UploadResult for failed uploads.
     */
    public String HINT_UPLOAD_WHILE_NO_ACTIVE_TRANSACTION = "uploadBTX() was called while having no active transaction!";
}
