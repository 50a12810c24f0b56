/*
 * A plain key and term pair; AnnotationTermMap.entries creates one per map entry and fills it
 * through the two setters.
 */
package com.sap.xscript.data;

public class AnnotationTermMap_Entry {
  protected String key_;
  protected AnnotationTerm value_;

  public String getKey() {
    return key_;
  }

  public AnnotationTerm getValue() {
    return value_;
  }

  public void setKey(String value) {
    key_ = value;
  }

  public void setValue(AnnotationTerm value) {
    value_ = value;
  }
}
