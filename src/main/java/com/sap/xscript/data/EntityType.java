/*
 * Describes an entity type on top of the structure-type base, adding key properties, custom paths,
 * a subtype list, a media flag and a supertype link held in the base's my_base slot. Two shared
 * instances, an undefined type and an abstract base type, are built once at class load by the
 * private _new helpers with every property collection empty. Key lookup goes through the inherited
 * property map and fails loudly for absent or non-key names. Objects of the type come from an
 * object factory, set directly or derived from a class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFactory;

/**
 * Entity type.
 */
public class EntityType extends StructureType
{
	public EntityType()
	{
	}
	
	/**
	 * Sets object factory to produce objects of given class.
	 */
	public void setObjectFactoryWithClass(final Class<? extends EntityValue> cls)
	{
		// The anonymous factory captures cls, so each create call reflectively builds a fresh
		// instance through its no-argument constructor.
		setObjectFactory(new ObjectFactory()
			{
				public Object create()
				{
					try
					{
						return cls.newInstance();
					}
					catch (Exception ex)
					{
						// Any reflective failure, such as an abstract class or an inaccessible
						// constructor, is wrapped in a RuntimeException and then a DataException,
						// so callers see one exception type.
						throw DataException.withCause(new RuntimeException(ex));
					}
				}
			});
	}
	

	/**
	 * Unlike _new2 this helper does not set the abstract flag; it backs the undefined instance.
	 */
	private static EntityType _new1(
		PropertyInfoList keyProperties,
		PropertyInfoList propertyList,
		PropertyInfoList streamProperties,
		String localName,
		PropertyInfoList complexProperties,
		PropertyInfoList navigationProperties,
		CustomPathList customPaths,
		PropertyInfoList structuralProperties,
		PropertyInfoMap propertyMap,
		String qualifiedName)
	{
		EntityType x = new EntityType();
		x.setKeyProperties(keyProperties);
		x.setPropertyList(propertyList);
		x.setStreamProperties(streamProperties);
		x.setLocalName(localName);
		x.setComplexProperties(complexProperties);
		x.setNavigationProperties(navigationProperties);
		x.setCustomPaths(customPaths);
		x.setStructuralProperties(structuralProperties);
		x.setPropertyMap(propertyMap);
		x.setQualifiedName(qualifiedName);
		return x;
	}

	private static EntityType _new2(
		PropertyInfoList keyProperties,
		boolean isAbstract,
		PropertyInfoList propertyList,
		PropertyInfoList streamProperties,
		String localName,
		PropertyInfoList complexProperties,
		PropertyInfoList navigationProperties,
		CustomPathList customPaths,
		PropertyInfoList structuralProperties,
		PropertyInfoMap propertyMap,
		String qualifiedName)
	{
		EntityType x = new EntityType();
		x.setKeyProperties(keyProperties);
		x.setAbstract(isAbstract);
		x.setPropertyList(propertyList);
		x.setStreamProperties(streamProperties);
		x.setLocalName(localName);
		x.setComplexProperties(complexProperties);
		x.setNavigationProperties(navigationProperties);
		x.setCustomPaths(customPaths);
		x.setStructuralProperties(structuralProperties);
		x.setPropertyMap(propertyMap);
		x.setQualifiedName(qualifiedName);
		return x;
	}

	/**
	 * Gets special base type for all entity types.
	 */
	public static EntityType ABSTRACT_BASE()
	{
		return ABSTRACT_BASE_;
	}
	
	/**
	 * @suppress
	 */
	@Override
	public int getCode()
	{
		return 52;
	}
	
	/**
	 * Returns all implicitly defined custom paths.
	 */
	public CustomPathList getCustomPaths()
	{
		return customPaths_;
	}
	
	/**
	 * Returns all key properties.
	 */
	public PropertyInfoList getKeyProperties()
	{
		return keyProperties_;
	}
	
	/**
	 * Gets PropertyInfo of key property with given name.
	 */
	public PropertyInfo getKeyProperty(String name)
	{
		// The inherited map holds every property, so a hit must also pass isKey; a name that
		// exists but is not a key throws just like a missing one.
		final PropertyInfo pi = getPropertyMap().get(name);
		if (pi == null || !pi.isKey())
			throw DataException.withMessage(CharBuffer.append5("Key property '", name, "' not found in entity type '", getQualifiedName(), "'."));
		return pi;
	}

	/**
	 * Returns subtypes of this EntityType.
	 */
	public EntityTypeList getSubtypes()
	{
		return subtypes_;
	}
	
	/**
	 * Returns supertype of this EntityType. Returns null when no supertype exists.
	 */
	public EntityType getSupertype()
	{
		// Reads the same base slot that setSupertype writes and hasSupertype tests, so the two
		// always agree; a null base yields null instead of a cast.
		final DataType base = getMy_base();
		return base == null ? null : (EntityType) NullableObject.getValue(base);
	}

	/**
	 * Gets special type for all undefined entity types.
	 */
	public static EntityType getUndefined()
	{
		return undefined_;
	}
	
	/**
	 * Checks if given EntityType has any subtypes.
	 */
	public boolean hasSubtypes()
	{
		// The null check covers a subtype list that was never set; null and empty both report
		// false.
		return getSubtypes() != null && getSubtypes().length() != 0;
	}

	/**
	 * Checks if given EntityType has supertype.
	 */
	public boolean hasSupertype()
	{
		return getMy_base() != null;
	}
	
	public boolean isMedia()
	{
		return isMedia_;
	}
	
	public void setCustomPaths(CustomPathList value)
	{
		customPaths_ = value;
	}

	public void setKeyProperties(PropertyInfoList value)
	{
		keyProperties_ = value;
	}

	public void setMedia(boolean value)
	{
		isMedia_ = value;
	}
	
	public void setSubtypes(EntityTypeList value)
	{
		subtypes_ = value;
	}

	public void setSupertype(EntityType value)
	{
		setMy_base(value);
	}

	@Override
	public String toString()
	{
		// Only the type marker and the qualified name are rendered, so two types with the same
		// qualified name print identically.
		AnyMap res = new AnyMap();
		res.set("@type", StringValue.of("EntityType"));
		res.set("name", StringValue.of(getQualifiedName()));
		return res.toString();
	}

	/**
	 * Sets new object factory.
	 */
	public EntityType withFactory(ObjectFactory factory)
	{
		// Returns this so a type can be given its factory within one expression.
		setObjectFactory(factory);
		return this;
	}
	
	/**
	 * Fallback type named undefined in both name forms, with all collections empty, shared by
	 * every caller of getUndefined.
	 */
	private static EntityType undefined_ = _new1(PropertyInfoList.getEmpty(),
			PropertyInfoList.getEmpty(), PropertyInfoList.getEmpty(), "undefined",
			PropertyInfoList.getEmpty(), PropertyInfoList.getEmpty(),
			CustomPathList.getEmpty(), PropertyInfoList.getEmpty(),
			PropertyInfoMap.getEmpty(), "undefined");
	/**
	 * Abstract root with qualified name Edm.EntityType and no properties of its own, returned by
	 * ABSTRACT_BASE.
	 */
	private static EntityType ABSTRACT_BASE_ = _new2(PropertyInfoList.getEmpty(),
			true, PropertyInfoList.getEmpty(), PropertyInfoList.getEmpty(),
			"EntityType", PropertyInfoList.getEmpty(), PropertyInfoList.getEmpty(),
			CustomPathList.getEmpty(), PropertyInfoList.getEmpty(),
			PropertyInfoMap.getEmpty(), "Edm.EntityType");

	/**
	 * @suppress
	 */
	protected boolean isMedia_;
	/**
	 * @suppress
	 */
	protected PropertyInfoList keyProperties_;
	/**
	 * @suppress
	 */
	protected CustomPathList customPaths_;
	/**
	 * @suppress
	 */
	protected EntityTypeList subtypes_;
}
