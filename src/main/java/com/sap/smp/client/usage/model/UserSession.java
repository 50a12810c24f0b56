package com.sap.smp.client.usage.model;

import com.sap.smp.client.usage.Timer;

/**
 * Timer that tracks a user session.
 */
public class UserSession extends Timer {
    private String userSessionId;
    private long isCurrent;
    /**
     * Like isCurrent, a long flag that starts at 0 and is stored as given with no range check.
     */
    private long isBackgroundedCorrectly;
    /**
     * Creates a user session timer named "UserSession".
     */
    public UserSession() {
        // The fixed name is passed to Timer, so every instance carries the same name. The
        // per-session identity lives in userSessionId, which stays null until it is set.
        super("UserSession");
    }
    /**
     * @return the isBackgroundedCorrectly
     */
    public long getIsBackgroundedCorrectly() {
        return isBackgroundedCorrectly;
    }
    /**
     * @param isBackgroundedCorrectly the isBackgroundedCorrectly to set
     */
    public void setIsBackgroundedCorrectly(final long isBackgroundedCorrectly) {
        this.isBackgroundedCorrectly = isBackgroundedCorrectly;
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
     * @return the userSessionId
     */
    public String getUserSessionId() {
        return userSessionId;
    }
    /**
     * @param userSessionId the userSessionId to set
     */
    public void setUserSessionId(final String userSessionId) {
        this.userSessionId = userSessionId;
    }


}
