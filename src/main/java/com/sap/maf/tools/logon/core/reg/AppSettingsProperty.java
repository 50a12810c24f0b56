package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;

/**
 * {@link AppSettingsProperty} class represents a value of the application setting property. This value is read upon downloading the application settings.
 * 
 */
public class AppSettingsProperty extends AppSettingsReadOnlyProperty {
	/**
	 * Specified for Serializable
	 */
	private static final long serialVersionUID = 6888183329492746585L;

	/**
	 * Starts false and is set only by setValue, so a freshly parsed property reads as unchanged.
	 */
	private boolean dirty = false;

	AppSettingsProperty(Object value) {
		super(value);
	}

	/**
	 * @return true if the property was changed.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets the new value of the property. Also sets <code>dirty</code> flag to <code>true</code>.
	 * 
	 * @param newValue The new value of the property.
	 * @throws LogonCoreException
	 */
	public void setValue(Object newValue) throws LogonCoreException {
		// Any call marks the property dirty, even when the new value equals the old one. No
		// validation is done.
		this.value = newValue;
		this.dirty = true;
	}

}
