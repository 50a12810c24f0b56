package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Representation of an SDM Collection element.
 */
@Deprecated
public interface ISDMODataCollection extends ISDMParserDocument
{

	/**
	 * XML Element name of the collection document.
	 */
	public static final String ELEMENT_COLLECTION = "collection";

	/**
	 * XML Element name of the title document of the data collection.
	 */
	public static final String ELEMENT_TITLE = "title";

	/**
	 * XML Element name of the member-title document of the data collection.
	 */
	public static final String ELEMENT_MEMBERTITLE = "member-title";

	/**
	 * XML Element name of the link document of the metadata.
	 */
	public static final String ELEMENT_LINK = "link";

	/**
	 * XML attribute name href of the ATOMPUB collection element: url of this collection
	 */
	public static final String ATTRIBUTE_HREF = "href";

	/**
	 * XML attribute name creatable of the ATOMPUB collection element, is creating of entities in this collection allowed
	 */
	public static final String ATTRIBUTE_CREATABLE = "creatable";

	/**
	 * XML attribute name updatable of the ATOMPUB collection element, is updating of entities in this collection allowed
	 */
	public static final String ATTRIBUTE_UPDATABLE = "updatable";

	/**
	 * XML attribute name deletable of the ATOMPUB collection element, is deleting of entities in this collection allowed
	 */
	public static final String ATTRIBUTE_DELETABLE = "deletable";

	/**
	 * XML attribute name searchable of the ATOMPUB collection element, is search for entities of this collection allowed
	 */
	public static final String ATTRIBUTE_SEARCHABLE = "searchable";

	/**
	 * XML attribute name filterable of the ATOMPUB collection element, is filter for entities of this collection allowed
	 */
	public static final String ATTRIBUTE_FILTERABLE = "filterable";

	/**
	 * XML attribute name of display-order of the ATOMPUB collection element, in which order the collections will be shown
	 * in the app
	 */
	public static final String ATTRIBUTE_DISPLAYORDER = "display-order";

	/**
	 * XML attribute name SEMANTICS of the ATOMPUB collection element: meaning of this collection
	 */
	public static final String ATTRIBUTE_SEMANTICS = "semantics";

	/**
	 * XML attribute value of /link[/@rel=='search']
	 */
	public static final String ATTRIBUTE_VALUE_REL_SEARCH = "search";

    /**
     * Calculates the "ID" of this collection from the AtomPub collection href
     */
    String getId();
    
    /**
     * Get the href attribute of this collection
     * 
     * @return
     */
    String getHref();
    
    /**
     * Get the url of this collection
     * 
     * @return
     */
    String getUrl();
    
    /**
     * Get the title of this collection
     * 
     * @return
     */
    String getTitle();
    
    /**
     * Get the title of the entities in this collection
     * 
     * @return
     */
    String getMemberTitle();
    
    /**
     * Can more entities be created in this collection
     * 
     * @return
     */
    boolean isCreatable();
    
    /**
     * Can entities in this collection be updated
     * 
     * @return
     */
    boolean isUpdatable();
    
    /**
     * Can entities in this collection be deleted
     * 
     * @return
     */
    boolean isDeletable();
    
    /**
     * Are entities searchable in this collection?
     * 
     * @return
     */
    boolean isSearchable();
    
    /**
     * Are entities filterable in this collection?
     * 
     * @return
     */
    boolean isFilterable();
    
    /**
     * Get the semantics of this collection
     * 
     * @return
     */
    String getSemantics();

    /**
     * Get the link to the subscription resource
     * 
     * @return
     */
    ISDMODataLink getSubscriptionLink();
    
    /**
     * @return The link for the search url.
     */
    ISDMODataLink getSearchLink();
    
    /**
     * Get the links of this collection
     * @return
     */
    List<ISDMODataLink> getLinks();

    /**
     * Number used to order the referenced collections.
     * @return
     */
    int getDisplayOrder();

    /**
     * Gets all icons of this collection
     * @return
     */
    List<ISDMODataIcon> getIcons();

    /**
     * setter for the associated entity set.
     * 
     * @param entitySet
     */
    void setEntitySet(ISDMODataEntitySet entitySet);
}
