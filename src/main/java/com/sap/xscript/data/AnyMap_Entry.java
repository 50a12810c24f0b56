/*
 * Key and value pair created by AnyMap.entries, holding the value exactly as the map returned it.
 */
package com.sap.xscript.data;

public class AnyMap_Entry {
  protected String key_;
  protected Object value_;

  public String getKey() {
    return key_;
  }

  public Object getValue() {
    return value_;
  }

  public void setKey(String value) {
    key_ = value;
  }

  public void setValue(Object value) {
    value_ = value;
  }
}
