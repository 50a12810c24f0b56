/*
 * Carries per-request flags. Offline and online default to false, and throwing on errors defaults
 * to true. The two mode flags are independent booleans, so both can be set at once.
 */
package com.sap.xscript.data;

public class RequestOptions {

    protected boolean isOffline_;
    protected boolean isOnline_;
    protected boolean throwError_;

    public RequestOptions() {
        super();
        isOffline_ = false;
        isOnline_ = false;
        throwError_ = true;
    }

    public boolean getThrowError() {
        return throwError_;
    }

    public boolean isOffline() {
        return isOffline_;
    }

    public boolean isOnline() {
        return isOnline_;
    }

    public void setOffline(boolean value) {
        isOffline_ = value;
    }

    public void setOnline(boolean value) {
        isOnline_ = value;
    }

    public void setThrowError(boolean value) {
        throwError_ = value;
    }
}
