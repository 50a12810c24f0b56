/*
 * A plain key and value pair; AnnotationMap.entries makes one per map entry and fills it through
 * the two setters.
 */
package com.sap.xscript.data;

public class AnnotationMap_Entry {
  protected String key_;
  protected Annotation value_;

  public String getKey() {
    return key_;
  }

  public Annotation getValue() {
    return value_;
  }

  public void setKey(String value) {
    key_ = value;
  }

  public void setValue(Annotation value) {
    value_ = value;
  }
}
