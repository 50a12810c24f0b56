/*
 * A property description that adds three String values to PropertyInfo: a from-role, a to-role and
 * a relation name. Each is stored and returned exactly as set, and is null until set.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.PropertyInfo;

class CsdlNavigation extends PropertyInfo {
	public String getFromRole() {
		return fromRole_;
	}
	public String getRelName() {
		return relName_;
	}
	public String getToRole() {
		return toRole_;
	}
	public void setFromRole(String value) {
		fromRole_ = value;
	}
	public void setRelName(String value) {
		relName_ = value;
	}
	public void setToRole(String value) {
		toRole_ = value;
	}
	 protected String fromRole_;
	 protected String relName_;
	 protected String toRole_;
	public CsdlNavigation() {
		super();
	}
}
