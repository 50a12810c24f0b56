package com.sap.xscript.data;

/**
 * Plain key/value holder filled by EntitySetMap.entries. Both fields start null.
 */
public class EntitySetMap_Entry
{
	/**
	 * Returns key of given entry.
	 */
	public String getKey()
	{
		return key_;
	}
	/**
	 * Returns value of given entry.
	 */
	public EntitySet getValue()
	{
		return value_;
	}
	
	public void setKey(String key)
	{
		key_ = key;
	}
	
	public void setValue(EntitySet value)
	{
		value_ = value;
	}
	
	protected String key_;
	protected EntitySet value_;
}
