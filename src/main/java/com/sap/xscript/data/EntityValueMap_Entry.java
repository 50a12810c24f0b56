/*
 * Holds one key and its EntityValue, as built by EntityValueMap.entries.
 */
package com.sap.xscript.data;

public class EntityValueMap_Entry {
	protected String key_;
	protected EntityValue value_;
	public String getKey() {
		return key_;
	}
	public EntityValue getValue() {
		return value_;
	}
	public void setKey(String value) {
		key_ = value;
	}
	public void setValue(EntityValue value) {
		value_ = value;
	}
}
