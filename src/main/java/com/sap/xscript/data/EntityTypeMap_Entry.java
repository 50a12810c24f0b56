package com.sap.xscript.data;

/**
 * Plain key/value holder filled by EntityTypeMap.entries. Both fields start null.
 */
public class EntityTypeMap_Entry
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
	public EntityType getValue()
	{
		return value_;
	}
	
	public void setKey(String key)
	{
		key_ = key;
	}
	
	public void setValue(EntityType value)
	{
		value_ = value;
	}
	
	protected String key_;
	protected EntityType value_;
}
