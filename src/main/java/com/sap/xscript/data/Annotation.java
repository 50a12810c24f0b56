/*
 * Holds one annotation as a term, a value and an optional qualifier, and renders it as text by
 * packing those three into an AnyMap under the keys term, value and qualifier.
 */
package com.sap.xscript.data;

public class Annotation {
  protected String qualifier_;
  protected AnnotationTerm term_;
  protected DataValue value_;

  public String getQualifier() {
    return qualifier_;
  }

  public AnnotationTerm getTerm() {
    return term_;
  }

  public DataValue getValue() {
    return value_;
  }

  public void setQualifier(String value) {
    qualifier_ = value;
  }

  public void setTerm(AnnotationTerm value) {
    term_ = value;
  }

  public void setValue(DataValue value) {
    value_ = value;
  }

  public String toString() {
    AnyMap map = new AnyMap();
    // A term must be set before calling toString, because the term's name is read without a null
    // check.
    map.set("term", StringValue.of(getTerm().getName()));
    map.set("value", getValue());
    map.set("qualifier", StringValue.ofNullable(getQualifier()));
    return map.toString();
  }
}
