package com.sap.smp.client.usage.model;

/**
 * Usage report record.
 */
public final class Report {
    /**
     * Every field keeps its Java default until a setter runs: 0 for the long fields and null for
     * type and reportUUId. No setter checks or converts its argument.
     */
    private String type; 
    private long reportID; 
    /**
     * A flag kept as a long rather than a boolean. Nothing here limits it to particular values, so
     * callers decide how it is read.
     */
    private long isCurrent; 
    private long lastModified; 
    private long deviceInfoID; 
    /**
     * A string identifier kept apart from the numeric reportID; neither is derived from the other.
     */
    private String reportUUId;
    
    /**
     * @param type the type to set
     */
    public void setType(final String type) {
        this.type = type;
    }
    
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }
    
    /**
     * @return the reportID
     */
    public long getReportID() {
        return reportID;
    }
    
    /**
     * @param reportID the reportID to set
     */
    public void setReportID(final long reportID) {
        this.reportID = reportID;
    }
    
    /**
     * @return the isCurrent
     */
    public long getIsCurrent() {
        return isCurrent;
    }
    
    /**
     * @param isCurrent the isCurrent to set
     */
    public void setIsCurrent(final long isCurrent) {
        this.isCurrent = isCurrent;
    }
    
    /**
     * @return the lastModified
     */
    public long getLastModified() {
        return lastModified;
    }
    
    /**
     * @param lastModified the lastModified to set
     */
    public void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }
    
    /**
     * @return the deviceInfoID
     */
    public long getDeviceInfoID() {
        return deviceInfoID;
    }
    
    /**
     * @param deviceInfoID the deviceInfoID to set
     */
    public void setDeviceInfoID(final long deviceInfoID) {
        this.deviceInfoID = deviceInfoID;
    }
    
    /**
     * @param reportUUId the reportUUId to set
     */
    public void setReportUUId(final String reportUUId) {
        this.reportUUId = reportUUId;
    }
    
    /**
     * @return the reportUUId
     */
    public String getReportUUId() {
        return reportUUId;
    }

}
