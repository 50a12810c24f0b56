/*
 * A mutable key/value pair that CsdlAssociationMap.entries fills from one map entry and returns to
 * its caller.
 */
package com.sap.xscript.csdl;

class CsdlAssociationMap_Entry {
	public String getKey() {
		return key_;
	}
	public CsdlAssociation getValue() {
		return value_;
	}
	public void setKey(String value) {
		key_ = value;
	}
	public void setValue(CsdlAssociation value) {
		value_ = value;
	}
	 protected String key_;
	 protected CsdlAssociation value_;
}
