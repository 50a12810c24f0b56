/*
 * Describes a complex data type: its property lists, names, optional supertype and subtypes, and
 * an object factory that ComplexValue.ofType uses to create instances. Two shared instances are
 * built once at class load, an undefined type and an abstract base, both with empty property lists
 * and an empty property map. The private builders _new1 and _new2 fill a fresh instance through
 * setters; _new2 also sets the abstract flag. The supertype is kept in the inherited base slot, so
 * setSupertype, getSupertype and hasSupertype all work on that one value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFactory;

public class ComplexType extends StructureType {
	/**
	 * Shared placeholder returned by getUndefined; its local and qualified names are both
	 * "undefined".
	 */
	private static ComplexType undefined_;

	/**
	 * Shared abstract root returned by ABSTRACT_BASE(), with qualified name "Edm.ComplexType" and
	 * no properties.
	 */
	private static ComplexType ABSTRACT_BASE_;

	/**
	 * Stays null until setSubtypes is called; hasSubtypes treats null and an empty list alike.
	 */
	protected ComplexTypeList subtypes_;

	static {
		//---------------------------------------------------------------------
		// undefined type
		//---------------------------------------------------------------------
		undefined_ = ComplexType._new1(PropertyInfoList.getEmpty(),
			PropertyInfoList.getEmpty(), "undefined", PropertyInfoList.getEmpty(),
			PropertyInfoList.getEmpty(), PropertyInfoList.getEmpty(),
			PropertyInfoMap.getEmpty(), "undefined");

		//---------------------------------------------------------------------
		// base type
		//---------------------------------------------------------------------
		ABSTRACT_BASE_ = ComplexType._new2(true, PropertyInfoList.getEmpty(),
			PropertyInfoList.getEmpty(), "ComplexType", PropertyInfoList.getEmpty(),
			PropertyInfoList.getEmpty(), PropertyInfoList.getEmpty(),
			PropertyInfoMap.getEmpty(), "Edm.ComplexType");
	}

	/**
	 * Installs a factory that builds each value by calling the class's no-argument constructor
	 * through reflection. Any failure, checked or unchecked, is wrapped in a RuntimeException and
	 * thrown as a DataException, so callers of create see a single exception type.
	 */
	public void setObjectFactoryWithClass(Class<? extends ComplexValue> cls) {
		setObjectFactory(new ObjectFactory() {
			@Override
			public Object create() {
				try {
					return cls.newInstance();
				} catch (Exception ex) {
					throw DataException.withCause(new RuntimeException(ex));
				}
			}
		});
	}

	/**
	 * Creates a complex type with the given properties and names.
	 *
	 * @param propertyList
	 * @param streamProperties
	 * @param localName
	 * @param complexProperties
	 * @param navigationProperties
	 * @param structuralProperties
	 * @param propertyMap
	 * @param qualifiedName
	 */
	private static ComplexType _new1(final PropertyInfoList propertyList,
			final PropertyInfoList streamProperties, final String localName,
			final PropertyInfoList complexProperties, final PropertyInfoList navigationProperties,
			final PropertyInfoList structuralProperties, final PropertyInfoMap propertyMap,
			final String qualifiedName) {
		
		final ComplexType x = new ComplexType();
		x.setPropertyList(propertyList);
		x.setStreamProperties(streamProperties);
		x.setLocalName(localName);
		x.setComplexProperties(complexProperties);
		x.setNavigationProperties(navigationProperties);
		x.setStructuralProperties(structuralProperties);
		x.setPropertyMap(propertyMap);
		x.setQualifiedName(qualifiedName);
		return x;
	}

	/**
	 * Creates a complex type with the given abstract flag, properties and names.
	 *
	 * @param isAbstract
	 * @param propertyList
	 * @param streamProperties
	 * @param localName
	 * @param complexProperties
	 * @param navigationProperties
	 * @param structuralProperties
	 * @param propertyMap
	 * @param qualifiedName
	 */
	private static ComplexType _new2(final boolean isAbstract,
			final PropertyInfoList propertyList, final PropertyInfoList streamProperties,
			final String localName, final PropertyInfoList complexProperties,
			final PropertyInfoList navigationProperties, final PropertyInfoList structuralProperties,
			final PropertyInfoMap propertyMap, final String qualifiedName) {
		
		// Same steps as _new1, except that the abstract flag is set first.
		final ComplexType x = new ComplexType();
		x.setAbstract(isAbstract);
		x.setPropertyList(propertyList);
		x.setStreamProperties(streamProperties);
		x.setLocalName(localName);
		x.setComplexProperties(complexProperties);
		x.setNavigationProperties(navigationProperties);
		x.setStructuralProperties(structuralProperties);
		x.setPropertyMap(propertyMap);
		x.setQualifiedName(qualifiedName);
		return x;
	}

	public static ComplexType ABSTRACT_BASE() {
		return ABSTRACT_BASE_;
	}

	@Override
	public int getCode() {
		return 51;
	}

	public ComplexTypeList getSubtypes() {
		return subtypes_;
	}

	public ComplexType getSupertype() {
		DataType b = getMy_base();
		// The cast assumes the base was stored through setSupertype; a base of any other data type
		// makes it throw ClassCastException.
		return (b == null) ? null : (ComplexType) NullableObject.getValue(b);
	}

	public static ComplexType getUndefined() {
		return undefined_;
	}

	public boolean hasSubtypes() {
		// False both for a null list and for a list of length zero.
		return (getSubtypes() != null) && (getSubtypes().length() != 0);
	}

	public boolean hasSupertype() {
		return getMy_base() != null;
	}

	public void setSubtypes(final ComplexTypeList value) {
		subtypes_ = value;
	}

	public void setSupertype(final ComplexType value) {
		setMy_base(value);
	}

	@Override
	public String toString() {
		// Only the type tag and the qualified name go into the map, so the text lists no
		// properties.
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("ComplexType"));
		map.set("name", StringValue.of(getQualifiedName()));
		return map.toString();
	}

	/**
	 * Assigns an object factory to this complex type.
	 *
	 * @param factory
	 */
	public ComplexType withFactory(final ObjectFactory factory) {
		// Returns this so the call can be chained right after the type is built.
		setObjectFactory(factory);
		return this;
	}
}
