package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Describes an EntityType element of the metadata, with its key property references, properties
 * and navigation properties.
 */
@Deprecated
public interface ISDMODataEntityType extends ISDMParserDocument
{
	/**
	 * XML Element name of this entity type: <EntityType>
	 */
	public static String ELEMENT_ENTITYTYPE = "EntityType";

	/**
	 * XML Element name of result entity type: <Key> ... </Key>
	 */
	public static String ELEMENT_KEY = "Key";

	/**
	 * XML Element name of result entity type: <PropertyRef> ... <PropertyRef>
	 */
	public static String ELEMENT_PROPERTYREF = "PropertyRef";

	/**
	 * XML Attribute name of the name of this entity type
	 */
	public static String ATTRIBUTE_NAME = "Name";

	/**
	 * XML Attribute name of the name of this entity type has stream.
	 */
	public static String ATTRIBUTE_HASSTREAM = "HasStream";

	/**
	 * XML Element name of result entity type: <Property> ... </Property>
	 */
	public static String ELEMENT_PROPERTY = "Property";

    /**
     * Gets a list of key properties for entities of this entity type.
     *
     * @return
     */
    List<String> getKeyPropertyNames();
    
    /**
     * Gets the name of this entity type
     * 
     * @return
     */
    String getName();
    
    /**
     * Does this entity type have a media link/media resource
     * 
     * @return
     */
    boolean hasStream();
    
    /**
     * Get all properties for this entity type
     * 
     * @return
     */
    List<ISDMODataProperty> getProperties();

    /**
     * 
     * @return The data of all properties with an attribute.
     */
    List<ISDMODataProperty> getPropertiesWithAttribute(String key,String value, boolean isValueASubstring);
    
    /**
     * 
     * @return The data of all properties with an attribute.
     */
    List<ISDMODataProperty> getPropertiesWithAttribute(String key,String value);
    
    /**
     * Get the data representation of the named property.
     * @param name
     * @return
     */
    ISDMODataProperty getProperty(String name);
    
    /**
     * Gets the SAPSearchable properties as data representation.
     * @return
     */
    List<ISDMODataProperty> getSAPSearchablePropertiesData();
    
    /**
     * Get the properties of this entity type that are to be shown on the details page of an entity
     * @return
     */
    List<ISDMODataProperty> getGPVisibleInDetailPropertiesData();
    
    /**
     * Get the properties of this entity type that are to be shown on a list of entities of this type
     * @return
     */
    List<ISDMODataProperty> getGPVisibleInListPropertiesData();
    
    /**
     * Get the properties of this entity type that are to be used as search parameters
     * @return
     */
    List<ISDMODataProperty> getGPUseInSearchPropertiesData();
    
    /**
     * Get the searchable properties as data representation.
     * @param relatedCollectionId
     * @return A list of property data representations for the related
     *         searchable properties for this collection.
     */
    List<ISDMODataProperty> getSearchablePropertiesData(String relatedCollectionId);
    
    /**
     * Get all navigation properties for this entity type
     * @return
     */
    List<ISDMODataNavigationProperty> getNavigationProperties();

    /**
     * Looks up a navigation property of this entity type by its name.
     */
    ISDMODataNavigationProperty getNavigationProperty(String name);
}
