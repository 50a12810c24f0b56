/*
 * Named data type derived from another DataType. It stores a local name, a qualified name,
 * optional facets and annotations, while its type code is always the base type's code. getName
 * reports the qualified name, and isDerived is always true. A shared undefined instance derives
 * from DataType.getUndefined() with both names set to "undefined".
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class SimpleType extends DataType {

    public SimpleType() {
        super();
        annotationList_ = new AnnotationList();
        annotationMap_ = new AnnotationMap();
    }

    public Annotation getAnnotation(String target) {
        return getAnnotationMap().get(target);
    }

    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    /**
     * The base type must be set through setDerivedFrom first, because its code is read directly.
     */
    @Override
	public int getCode() {
        return getMy_base().getCode();
    }

    public DataType getDerivedFrom() {
        return NullableObject.getValue(getMy_base());
    }

    public String getLocalName() {
        return localName_;
    }

    @Override
	public String getName() {
        return getQualifiedName();
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    public TypeFacets getTypeFacets() {
        return typeFacets_;
    }

    public static SimpleType getUndefined() {
        return undefined_;
    }

    @Override
	public boolean isDerived() {
        return true;
    }

    public void setDerivedFrom(DataType value) {
        setMy_base(value);
    }

    public void setLocalName(String value) {
        localName_ = value;
    }

    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    public void setTypeFacets(TypeFacets value) {
        typeFacets_ = value;
    }

    @Override
	public String toString() {
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("SimpleType"));
        map.set("name", StringValue
                .of(getQualifiedName()));
        return map.toString();
    }

    private static SimpleType _new1(String localName,
            String qualifiedName,
            DataType derivedFrom) {
        SimpleType x = new SimpleType();
        x.setLocalName(localName);
        x.setQualifiedName(qualifiedName);
        x.setDerivedFrom(derivedFrom);
        return x;
    }

    protected AnnotationList annotationList_;
    protected AnnotationMap annotationMap_;
    protected String localName_;
    protected String qualifiedName_;
    protected TypeFacets typeFacets_;
    /**
     * Built once through _new1 and returned by getUndefined to every caller.
     */
    private static SimpleType undefined_ = _new1("undefined", "undefined",
            DataType.getUndefined());
}
