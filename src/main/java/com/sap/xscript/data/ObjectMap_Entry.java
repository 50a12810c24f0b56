package com.sap.xscript.data;

/**
 * A key-value pair of an <code>ObjectMap</code>.
 */
public class ObjectMap_Entry {
	/**
	 * Plain holder for one map entry. Neither setter checks its argument, so the key and value may
	 * be null.
	 */
	public ObjectMap_Entry() {
	}

	/** Returns the value of string key. */
	public String getKey() {
		return key_;
	}

	/** Returns the mapped value. */
	public Object getValue() {
		return value_;
	}

	/** Sets the value of a string key. */
	public void setKey(String value) {
		key_ = value;
	}

	/** Sets the value. */
	public void setValue(Object value) {
		value_ = value;
	}

	protected String key_;
	protected Object value_;
}
