package com.sap.mobile.lib.sdmparser;

/**
 * EntitySet definition.
 */
@Deprecated
public interface ISDMODataEntitySet extends ISDMParserDocument
{
	/**
	 * XML Element name of the entity set.
	 */
	public static String ELEMENT_ENTITYSET = "EntitySet";

	/**
	 * XML Attribute name of the name of the entity set.
	 */
	public static String ATTRIBUTE_NAME = "Name";

	/**
	 * Attribute name updatable in entity set
	 */
	public static String ATTRIBUTE_UPDATABLE = "updatable";

	/**
	 * Attribute name creatable in entity set
	 */
	public static String ATTRIBUTE_CREATABLE = "creatable";

	/**
	 * Attribute name deletable in entity set
	 */
	public static String ATTRIBUTE_DELETABLE = "deletable";

	/**
	 * Attribute name searchable in entity set
	 */
	public static String ATTRIBUTE_SEARCHABLE = "searchable";

    /**
     * Get Name attribute of SDM Entity set
     * @return Name of this collection
     */
    String getName();
    
    /**
     * Is the search resource available for this entity set
     * @return
     */
    boolean isSearchable();
    
    /**
     * Is the create resource available for this entity set
     * @return
     */
    boolean isCreatable();
    
    /**
     * Is the update and create resource available for this entity set
     * @return
     */
    boolean isUpdatable();
    
    /**
     * Is the delete resource available for this entity set
     * @return
     */
    boolean isDeletable();
    
    /**
     * Is this property seachable
     * @param property
     * @return
     */
    boolean isSearchable(String property);
}
