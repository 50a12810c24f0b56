/*
 * Plain mutable bean for one stored record, with a getter and setter per column, except that
 * reportId has only a setter. Nothing is checked when a value is set. Until set, the string fields
 * are null and the long fields 0. Equality is not overridden, so two records are equal only when
 * they are the same object.
 */
package com.sap.smp.client.usage.model;

/**
 * One row of the Record table: an event or a stopped timer, with its info as serialized JSON.
 */
public class Record {
    private String info;
    private String key;
    /**
     * The setter takes any long and does no range check.
     */
    private long timestamp;
    private String type;
    /**
     * This links the record to its report. The value can be set but not read back through this
     * class.
     */
    private long reportId;
    private String userSession;
    /**
     * The numeric id and the UUID string are separate fields, and setting one never changes the
     * other.
     */
    private long recordId;
    private String recordUUId;

    /**
     * @return the info, the serialized JSON object of the record
     */
    public String getInfo() {
        return info;
    }

    /**
     * @param info the info to set
     */
    public void setInfo(final String info) {
        this.info = info;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * @return the timestamp in milliseconds
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * @param reportId the id of the Report the record belongs to
     */
    public void setReportId(final long reportId) {
        this.reportId = reportId;
    }

    /**
     * @return the userSession, the UUID of the session the record was made in
     */
    public String getUserSession() {
        return userSession;
    }

    /**
     * @param userSession the userSession to set
     */
    public void setUserSession(final String userSession) {
        this.userSession = userSession;
    }

    /**
     * @return the recordId
     */
    public long getRecordId() {
        return recordId;
    }

    /**
     * @param recordId the recordId to set
     */
    public void setRecordId(final long recordId) {
        this.recordId = recordId;
    }

    /**
     * @return the recordUUId
     */
    public String getRecordUUId() {
        return recordUUId;
    }

    /**
     * @param recordUUId the recordUUId to set
     */
    public void setRecordUUId(final String recordUUId) {
        this.recordUUId = recordUUId;
    }
}
