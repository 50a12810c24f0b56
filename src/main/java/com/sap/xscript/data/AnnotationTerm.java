/*
 * Describes an annotation term: its local and qualified names, type, facets, default value, base
 * term, the targets it applies to, and the annotations placed on it. Annotation.toString reads its
 * name.
 */
package com.sap.xscript.data;

public class AnnotationTerm {
  /**
   * Both annotation containers start empty and have no setters, so callers add to the instances
   * these getters return.
   */
  protected AnnotationList annotationList_ = new AnnotationList();
  protected AnnotationMap annotationMap_ = new AnnotationMap();
  /**
   * These fields stay null until their setter is called.
   */
  protected StringList appliesTo_;
  protected AnnotationTerm baseTerm_;
  protected DataValue defaultValue_;
  protected TypeFacets facets_;
  protected String localName_;
  protected String qualifiedName_;
  protected DataType type_;

  public AnnotationList getAnnotationList() {
    return annotationList_;
  }

  public AnnotationMap getAnnotationMap() {
    return annotationMap_;
  }

  public StringList getAppliesTo() {
    return appliesTo_;
  }

  public AnnotationTerm getBaseTerm() {
    return baseTerm_;
  }

  public DataValue getDefaultValue() {
    return defaultValue_;
  }

  public TypeFacets getFacets() {
    return facets_;
  }

  public String getLocalName() {
    return localName_;
  }

  public String getName() {
    // The name returned here is the qualified name, not the local one.
    return getQualifiedName();
  }

  public String getQualifiedName() {
    return qualifiedName_;
  }

  public DataType getType() {
    return type_;
  }

  public void setAppliesTo(StringList value) {
    appliesTo_ = value;
  }

  public void setBaseTerm(AnnotationTerm value) {
    baseTerm_ = value;
  }

  public void setDefaultValue(DataValue value) {
    defaultValue_ = value;
  }

  public void setFacets(TypeFacets value) {
    facets_ = value;
  }

  public void setLocalName(String value) {
    localName_ = value;
  }

  public void setQualifiedName(String value) {
    qualifiedName_ = value;
  }

  public void setType(DataType value) {
    type_ = value;
  }
}
