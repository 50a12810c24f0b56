/*
 * Plain key and DataMethod pair filled through setters; DataMethodMap.entries builds one for each
 * map entry.
 */
package com.sap.xscript.data;

public class DataMethodMap_Entry
{
	protected String key_;
	public String getKey() { return key_; }

	protected com.sap.xscript.data.DataMethod value_;
	public com.sap.xscript.data.DataMethod getValue() { return value_; }

	public void setKey(final String value_) { key_ = value_; }
	public void setValue(final com.sap.xscript.data.DataMethod value_) { this.value_ = value_; }

	public DataMethodMap_Entry()
	{
	}

}
