/*
 * Mutable key and value pair that DataSchemaMap.entries fills in, with the key as a plain String;
 * nothing checks either field.
 */
package com.sap.xscript.data;

public class DataSchemaMap_Entry
{
  //
  // Declarations
  //

  protected String key_;

  protected DataSchema value_;

  //
  // Constructors
  //

  public DataSchemaMap_Entry()
  {
  }

  //
  // Accessors
  //

  public String getKey()
  {
    return this.key_;
  }

  public DataSchema getValue()
  {
    return this.value_;
  }

  //
  // Mutators
  //

  public void setKey(String value)
  {
    this.key_ = value;
  }

  public void setValue(DataSchema value)
  {
    this.value_ = value;
  }
}
