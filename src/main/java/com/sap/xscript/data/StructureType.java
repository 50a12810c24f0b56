/*
 * Describes a structured data type: its local and qualified names, its annotations, whether it is
 * abstract or open, an object factory, and its properties. The properties are held both as a list
 * and as a name-keyed map, plus separate lists for structural, complex, navigation and stream
 * properties. The reported name is the qualified name, and looking up a property by name throws
 * instead of returning null. Nothing here keeps the map and the lists consistent; whoever fills
 * the type through the setters must do that.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ObjectFactory;

public abstract class StructureType extends DataType {
    /**
     * The annotation list and map start empty rather than null, so getAnnotation can use the map
     * without a null check.
     */
    protected AnnotationList annotationList_ = (new AnnotationList());
    protected AnnotationMap annotationMap_ = (new AnnotationMap());
    protected PropertyInfoList complexProperties_;
    protected boolean isAbstract_;
    protected boolean isOpenType_;
    protected String localName_;
    protected PropertyInfoList navigationProperties_;
    protected ObjectFactory objectFactory_;
    protected PropertyInfoList propertyList_;
    /**
     * propertyMap_ is the collection that getProperty searches; propertyList_ is not consulted
     * there.
     */
    protected PropertyInfoMap propertyMap_;
    protected String qualifiedName_;
    protected PropertyInfoList streamProperties_;
    protected PropertyInfoList structuralProperties_;

    /**
     * Returns whatever the map holds for term; unlike getProperty, it raises no exception here for
     * an unknown term.
     */
    public Annotation getAnnotation(String term) {
        AnnotationMap map = getAnnotationMap();
        Annotation annotation = map.get(term);
        return annotation;
    }

    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    public PropertyInfoList getComplexProperties() {
        return complexProperties_;
    }

    public String getLocalName() {
        return localName_;
    }

    /**
     * Reports the qualified name, which is what StructureBase's type error messages print when a
     * property's type is itself a structure.
     */
    @Override
    public String getName() {
        String result = getQualifiedName();
        return result;
    }

    public PropertyInfoList getNavigationProperties() {
        return navigationProperties_;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory_;
    }

    /**
     * Turns a missing name into a DataException whose message says whether the owner is complex
     * and/or entity and gives its qualified name, so callers never receive a null PropertyInfo
     * from here.
     */
    public PropertyInfo getProperty(String name) {
        PropertyInfoMap map = getPropertyMap();
        PropertyInfo property = map.get(name);
        if (property == null) {
            throw DataException.withMessage(CharBuffer.append8(
                "Property '", name, "' not found in", isComplex() ? " complex" : "",
                    isEntity() ? " entity" : "", " type '", getQualifiedName(), "'."));
        }
        return property;
    }

    public PropertyInfoList getPropertyList() {
        return propertyList_;
    }

    public PropertyInfoMap getPropertyMap() {
        return propertyMap_;
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    public PropertyInfoList getStreamProperties() {
        return streamProperties_;
    }

    public PropertyInfoList getStructuralProperties() {
        return structuralProperties_;
    }

    public boolean isAbstract() {
        return isAbstract_;
    }

    public boolean isOpenType() {
        return isOpenType_;
    }

    public void setAbstract(boolean value) {
        isAbstract_ = value;
    }

    public void setComplexProperties(PropertyInfoList value) {
        complexProperties_ = value;
    }

    public void setLocalName(String value) {
        localName_ = value;
    }

    public void setNavigationProperties(PropertyInfoList value) {
        navigationProperties_ = value;
    }

    public void setObjectFactory(ObjectFactory value) {
        objectFactory_ = value;
    }

    public void setOpenType(boolean value) {
        isOpenType_ = value;
    }

    public void setPropertyList(PropertyInfoList value) {
        propertyList_ = value;
    }

    public void setPropertyMap(PropertyInfoMap value) {
        propertyMap_ = value;
    }

    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    public void setStreamProperties(PropertyInfoList value) {
        streamProperties_ = value;
    }

    public void setStructuralProperties(PropertyInfoList value) {
        structuralProperties_ = value;
    }
}
