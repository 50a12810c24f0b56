/*
 * A mutable record for one association with two ends, each described by a parallel set of fields
 * suffixed 1 and 2, plus a local and a qualified name. Every getter returns its field as stored,
 * and every setter overwrites it without any checks. Nothing is computed, so whatever builds the
 * object must fill both ends consistently.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.StringMap;

class CsdlAssociation {
	public boolean getEndMany1() {
		return endMany1_;
	}
	public boolean getEndMany2() {
		return endMany2_;
	}
	public String getEndRole1() {
		return endRole1_;
	}
	public String getEndRole2() {
		return endRole2_;
	}
	public String getEndType1() {
		return endType1_;
	}
	public String getEndType2() {
		return endType2_;
	}
	public boolean getEndZero1() {
		return endZero1_;
	}
	public boolean getEndZero2() {
		return endZero2_;
	}
	public String getLocalName() {
		return localName_;
	}
	public int getOnDelete1() {
		return onDelete1_;
	}
	public int getOnDelete2() {
		return onDelete2_;
	}
	public String getQualifiedName() {
		return qualifiedName_;
	}
	public StringMap getRefConst1() {
		return refConst1_;
	}
	public StringMap getRefConst2() {
		return refConst2_;
	}
	public void setEndMany1(boolean value) {
		endMany1_ = value;
	}
	public void setEndMany2(boolean value) {
		endMany2_ = value;
	}
	public void setEndRole1(String value) {
		endRole1_ = value;
	}
	public void setEndRole2(String value) {
		endRole2_ = value;
	}
	public void setEndType1(String value) {
		endType1_ = value;
	}
	public void setEndType2(String value) {
		endType2_ = value;
	}
	public void setEndZero1(boolean value) {
		endZero1_ = value;
	}
	public void setEndZero2(boolean value) {
		endZero2_ = value;
	}
	public void setLocalName(String value) {
		localName_ = value;
	}
	public void setOnDelete1(int value) {
		onDelete1_ = value;
	}
	public void setOnDelete2(int value) {
		onDelete2_ = value;
	}
	public void setQualifiedName(String value) {
		qualifiedName_ = value;
	}
	public void setRefConst1(StringMap value) {
		refConst1_ = value;
	}
	public void setRefConst2(StringMap value) {
		refConst2_ = value;
	}
	 /**
	  * Until set, the boolean fields are false, the int fields are 0, and the String and StringMap
	  * fields are null.
	  */
	 protected boolean endMany1_;
	 protected boolean endMany2_;
	 protected String endRole1_;
	 protected String endRole2_;
	 protected String endType1_;
	 protected String endType2_;
	 protected boolean endZero1_;
	 protected boolean endZero2_;
	 protected String localName_;
	 /**
	  * Plain ints stored without range checks; their meaning is fixed by whoever sets and reads
	  * them.
	  */
	 protected int onDelete1_;
	 protected int onDelete2_;
	 protected String qualifiedName_;
	 /**
	  * getRefConst1 and getRefConst2 return these map references directly, so a caller that
	  * changes the returned map changes this association.
	  */
	 protected StringMap refConst1_;
	 protected StringMap refConst2_;
}
