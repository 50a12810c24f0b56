/*
 * Describes one property of a data type: its name, type, key and optimistic flags, column mapping,
 * navigation details (partner path, referential constraints, containment, on-delete action) and
 * annotations. Length, precision, scale, SRID, fixed-length, read-only, nullable and unicode
 * settings live in an optional TypeFacets object. Getters fall back to a default when that object
 * or the facet is absent. Setters create the object lazily, and only when the new value differs
 * from that default. Type codes sort the property into stream, structural or navigation. As a
 * DataValue, its data type is the property's own type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.ObjectFunction;

public class PropertyInfo extends DataValue {

	/**
	 * The constructor creates this and the map, and no setter here replaces them; getAnnotation
	 * reads only the map, never the list.
	 */
	protected AnnotationList annotationList_;
	protected AnnotationMap annotationMap_;
	protected String column_;
	protected boolean containsTarget_;
	protected int id_;
	protected boolean isKey_;
	protected boolean isOptimistic_;
	protected String name_;
	/**
	 * The constructor sets this to 0, which matches none of the ON_DELETE constants (1 to 4), so
	 * an unset action is distinguishable from ON_DELETE_NONE.
	 */
	protected int onDeleteAction_;
	protected String partnerPath_;
	protected StringMap referentialConstraints_;
	/**
	 * Optional; while null, every facet getter returns its default (false, 0, null, or true for
	 * nullable and unicode), and the facet setters create it on demand.
	 */
	protected TypeFacets typeFacets_;
	protected DataType type_;

	public static final int ON_DELETE_CASCADE = 1;
	public static final int ON_DELETE_NONE = 2;
	public static final int ON_DELETE_SET_DEFAULT = 3;
	public static final int ON_DELETE_SET_NULL = 4;

	protected CustomPath customPath_;
	EntitySet offlineLinks_;

	public PropertyInfo() {
		super();
		annotationList_ = new AnnotationList();
		annotationMap_ = new AnnotationMap();
		containsTarget_ = false;
		onDeleteAction_ = 0;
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

	public String getColumn() {
		return column_;
	}

	public ComplexType getComplexType() {
		// The type must already be set, since getType() is dereferenced directly; on a mismatch
		// the exception message names both the type and the property. getEntityType and
		// getEnumType work the same way.
		DataType type = getType();
		if (!type.isComplex()) {
			throw DataTypeException
					.withMessage(CharBuffer.append5("Type '", ObjectFunction
							.toString(type), "' for property '", getName(),
							"' is not a complex type."));
		}

		return ((ComplexType) (type));
	}

	public boolean getContainsTarget() {
		return containsTarget_;
	}

	public CustomPath getCustomPath() {
		return customPath_;
	}

	@Override
	public DataType getDataType() {
		return getType();
	}

	public DataValue getDefaultValue() {
		TypeFacets facets = getTypeFacets();
		return (facets == null) ? null : facets.getDefaultValue();
	}

	public EntityType getEntityType() {
		DataType type = getType();
		if (!type.isEntity()) {
			throw DataTypeException
					.withMessage(CharBuffer.append5("Type '", ObjectFunction
							.toString(type), "' for property '", getName(),
							"' is not an entity type."));
		}

		return ((EntityType) (type));
	}

	public EnumType getEnumType() {
		DataType type = getType();
		if (!type.isEnum()) {
			throw DataTypeException
					.withMessage(CharBuffer.append5("Type '", ObjectFunction
							.toString(type), "' for property '", getName(),
							"' is not an enum type."));
		}

		return ((EnumType) (type));
	}

	/**
	 * False without facets; otherwise true only when NullableBoolean.hasValue matches the
	 * fixed-length facet against true. getReadOnly follows the same rule.
	 */
	public boolean getFixedLength() {
		TypeFacets facets = getTypeFacets();
		return (facets == null) ? false : NullableBoolean.hasValue(facets
				.getFixedLength(), true);
	}

	public int getId() {
		return id_;
	}

	/**
	 * Returns 0 when either the facets object or the max-length facet is missing, so a caller
	 * cannot tell a missing facet from an explicit 0; getPrecision and getScale behave the same.
	 */
	public int getMaxLength() {
		int result = 0;
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			Integer facet = facets.getMaxLength();
			if (facet != null) {
				result = NullableInt.getValue(facet);
			}
		}

		return result;
	}

	public String getName() {
		return name_;
	}

	EntitySet getOfflineLinks() {
		return offlineLinks_;
	}

	public int getOnDeleteAction() {
		return onDeleteAction_;
	}

	public String getPartnerPath() {
		return partnerPath_;
	}

	public int getPrecision() {
		int result = 0;
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			Integer facet = facets.getPrecision();
			if (facet != null) {
				result = NullableInt.getValue(facet);
			}
		}

		return result;
	}

	public boolean getReadOnly() {
		TypeFacets facets = getTypeFacets();
		return (facets == null) ? false : NullableBoolean.hasValue(
				facets.getReadOnly(), true);
	}

	public StringMap getReferentialConstraints() {
		return referentialConstraints_;
	}

	public int getScale() {
		int result = 0;
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			Integer facet = facets.getScale();
			if (facet != null) {
				result = NullableInt.getValue(facet);
			}
		}

		return result;
	}

	public int getSrid() {
		// Starts at 4326 for geography types and 0 otherwise, then an explicit srid facet
		// overrides it: a geography property without the facet gives 4326, and one whose facet is
		// 0 gives 0.
		int result = getType().isGeography() ? 4326 : 0;
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			Integer facet = facets.getSrid();
			if (facet != null) {
				result = NullableInt.getValue(facet);
			}
		}

		return result;
	}

	public DataType getType() {
		return type_;
	}

	public TypeFacets getTypeFacets() {
		return typeFacets_;
	}

	public boolean isKey() {
		return isKey_;
	}

	/**
	 * True only for type codes 52 and 75: code 52 is not a stream and is excluded from structural,
	 * so it is navigation, while code 19 is a stream and so is neither structural nor navigation.
	 */
	public boolean isNavigation() {
		return !isStream() && !isStructural();
	}

	/**
	 * Without facets a property counts as nullable; with facets it is non-nullable only when
	 * hasValue matches the nullable facet against false. isUnicode applies the same rule.
	 */
	public boolean isNullable() {
		TypeFacets facets = getTypeFacets();
		return (facets == null) || !NullableBoolean.hasValue(facets
				.isNullable(), false);
	}

	public boolean isOptimistic() {
		return isOptimistic_;
	}

	public boolean isPersistent() {
		return getColumn() != null;
	}

	public boolean isStream() {
		int type = getType().getCode();
		return (type == 19) || (type == 20);
	}

	public boolean isStructural() {
		int type = getType().getCode();
		return !isStream() && (type != 52) && (type != 75);
	}

	public boolean isUnicode() {
		TypeFacets facets = getTypeFacets();
		return (facets == null) || !NullableBoolean.hasValue(facets
				.isUnicode(), false);
	}

	public void setColumn(String value) {
		column_ = value;
	}

	public void setContainsTarget(boolean value) {
		containsTarget_ = value;
	}

	public void setCustomPath(CustomPath value) {
		customPath_ = value;
	}

	/**
	 * Creates facets only when setting true, because missing facets already read as false; setting
	 * false with no facets changes nothing.
	 */
	public void setFixedLength(boolean value) {
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			facets.setFixedLength(NullableBoolean.withValue(value));
		} else if (value) {
			facets = new TypeFacets();
			facets.setFixedLength(NullableBoolean.withValue(value));
			setTypeFacets(facets);
		}
	}

	public void setId(int value) {
		id_ = value;
	}

	public void setKey(boolean value) {
		isKey_ = value;
	}

	public void setName(String value) {
		name_ = value;
	}

	/**
	 * The reverse of setFixedLength: facets are created only for false, since missing facets
	 * already read as nullable. setUnicode follows the same rule, and setReadOnly follows
	 * setFixedLength.
	 */
	public void setNullable(boolean value) {
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			facets.setNullable(NullableBoolean.withValue(value));
		} else if (!value) {
			facets = new TypeFacets();
			facets.setNullable(NullableBoolean.withValue(value));
			setTypeFacets(facets);
		}
	}

	void setOfflineLinks(EntitySet value) {
		offlineLinks_ = value;
	}

	public void setOnDeleteAction(int value) {
		onDeleteAction_ = value;
	}

	public void setOptimistic(boolean value) {
		isOptimistic_ = value;
	}

	public void setPartnerPath(String value) {
		partnerPath_ = value;
	}

	public void setReadOnly(boolean value) {
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			facets.setReadOnly(NullableBoolean.withValue(value));
		} else if (value) {
			facets = new TypeFacets();
			facets.setReadOnly(NullableBoolean.withValue(value));
			setTypeFacets(facets);
		}
	}

	public void setReferentialConstraints(StringMap value) {
		referentialConstraints_ = value;
	}

	public void setType(DataType value) {
		type_ = value;
	}

	public void setTypeFacets(TypeFacets value) {
		typeFacets_ = value;
	}

	public void setUnicode(boolean value) {
		TypeFacets facets = getTypeFacets();
		if (facets != null) {
			facets.setUnicode(NullableBoolean.withValue(value));
		} else if (!value) {
			facets = new TypeFacets();
			facets.setUnicode(NullableBoolean.withValue(value));
			setTypeFacets(facets);
		}
	}

	@Override
	public String toString() {
		return CharBuffer.append3("property(", getName(), ")");
	}

}
