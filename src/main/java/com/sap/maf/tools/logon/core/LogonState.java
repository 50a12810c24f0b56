package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.mobile.lib.clientHubSLL.ClientHub;

/**
 * This class holds several attributes, which identify the application's state from logon point of view.
 *
 */
public class LogonState {
	
	/**
	 * application id
	 */
	private String appId;
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Afaria is available
	 */
	private boolean isAfaria;
	
	public boolean isAfaria() {
		return isAfaria;
	}

	public void setAfaria(boolean isAfaria) {
		this.isAfaria = isAfaria;
	}
	
	public LogonCore.AfariaStatus getAfariaState() {
		return afariaState;
	}

	public void setAfariaState(final LogonCore.AfariaStatus afariaState) {
		this.afariaState = afariaState;
	}

	private LogonCore.AfariaStatus afariaState;
	 
	private LogonCore.MCIMStatus mcimState;
	
	 /**
     * returns true if application is running under control of MCIM
     */
    public boolean isMCIM() {
    	// This is computed on every call, never stored. Because && short-circuits, ClientHub is
    	// only asked when the helper library is present.
    	final boolean isMCIM = ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
    	return isMCIM;
    }
    
    /**
     * This is kept only for compatibility. The argument is ignored because the value now comes
     * from isMCIM().
     */
    @Deprecated
    public void setMCIM(boolean isMCIM) {
    	// do nothing, this state is read-only now
	}
    
    /**
     * Returns the status of ClientHub. If ClientHub is not available, then mcimNotInstalled, if app is running under ClienHub, then either mcimNoPin or
     * mcimPin depending on the current app id
     * @return the current ClientHub status
     */
    public LogonCore.MCIMStatus getMcimState() {
    	final boolean isMCIM = isMCIM();
    	// The getter also writes. Without ClientHub it always resets the state to mcimNotInstalled
    	// and overrides any value passed to setMcimState.
    	if (!isMCIM)
    		this.mcimState = LogonCore.MCIMStatus.mcimNotInstalled;
    	else {
    		// Under ClientHub, only an unset or mcimNotInstalled state becomes mcimNoPin. Any
    		// other state set earlier is kept. The null test must come first so equals is never
    		// called on null.
    		if (this.mcimState == null || this.mcimState.equals(LogonCore.MCIMStatus.mcimNotInstalled)) // only if it was not set before
    			this.mcimState = LogonCore.MCIMStatus.mcimNoPin;
    	}
		return this.mcimState;
	}

	public void setMcimState(LogonCore.MCIMStatus mcimState) {
		this.mcimState = mcimState;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	private boolean isRegistered;

	private boolean isSecureStoreOpen;

	public boolean isSecureStoreOpen() {
		return isSecureStoreOpen;
	}

	public void setSecureStoreOpen(boolean isSecureStoreOpen) {
		this.isSecureStoreOpen = isSecureStoreOpen;
	}

	public boolean isAfariaCredentialsProvided(){
		return this._isAfariaCredentialsProvided;
	}

	public void setIsAfariaCredentialsProvided(boolean provided){
		this._isAfariaCredentialsProvided = provided;
	}

	private boolean _isAfariaCredentialsProvided;
}
