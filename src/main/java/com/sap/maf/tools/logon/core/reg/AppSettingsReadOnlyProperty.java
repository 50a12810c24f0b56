package com.sap.maf.tools.logon.core.reg;

/**
 * The {@link AppSettingsReadOnlyProperty} class represents a value of the application setting property. This value is read upon downloading the application settings.
 * The value cannot be changed. 
 */

public class AppSettingsReadOnlyProperty extends AppSettingsMetaProperty {

	/**
	 * Specified for Serializable
	 */
	private static final long serialVersionUID = 7173122856815619516L;

	/**
	 * Protected so that the AppSettingsProperty subclass can replace the value; this class itself
	 * offers no setter.
	 */
	protected Object value;

	AppSettingsReadOnlyProperty(Object value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Helper method for generating XML
	 * 
	 * @return String to be part of the XML posted to the server
	 */
	String toXML() {
		// The value is written through its toString with no XML escaping, and a null value prints
		// as "null".
		return "<d:" + getName() + " m:type=\"" + getTypeName() + "\">"
				+ getValue() + "</d:" + getName() + ">\n";
	}

}
