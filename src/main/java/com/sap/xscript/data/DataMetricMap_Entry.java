/*
 * Mutable key and value holder that DataMetricMap.entries fills, one per map pair.
 */
package com.sap.xscript.data;

public class DataMetricMap_Entry
{
  public java.lang.String getKey()
  {
    return this.key_;
  }

  public DataMetric getValue()
  {
    return this.value_;
  }

  public void setKey(java.lang.String value)
  {
    this.key_ = value;
  }

  public void setValue(DataMetric value)
  {
    this.value_ = value;
  }

  protected java.lang.String key_;

  protected DataMetric value_;
}
