/*
 * Plain holder that pairs a string key with its ComplexType value; ComplexTypeMap fills it when it
 * lists its entries.
 */
package com.sap.xscript.data;

public class ComplexTypeMap_Entry {
	protected String key_;

	protected ComplexType value_;

	public String getKey() {
		return key_;
	}

	public ComplexType getValue() {
		return value_;
	}

	public void setKey(final String value) {
		key_ = value;
	}

	public void setValue(final ComplexType value) {
		value_ = value;
	}
}
