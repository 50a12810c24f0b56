package com.sap.mobile.lib.sdmparser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class represents "SDM Entity". This entity does not contain any
 * derivated specific classes. All these information are coded in the property
 * map or ancestor documents.
 */
@Deprecated
public interface ISDMODataEntry extends ISDMParserDocument, Serializable
{
    /**
     * Element and attribute names of an Atom entry that the parser matches; they are used without
     * a namespace prefix.
     */
    public static final String ELEMENT_ENTRY = "entry";
    public static final String ELEMENT_AUTHOR = "author";
    public static final String ELEMENT_NAME = "name";
    public static final String ELEMENT_UPDATED = "updated";
    public static final String ELEMENT_CATEGORY = "category";
    public static final String ELEMENT_CONTENT = "content";
    public static final String ELEMENT_LINK = "link";
    public static final String ELEMENT_TITLE = "title";
    public static final String ELEMENT_SUMMARY = "summary";
    public static final String ELEMENT_PROPERTIES = "properties";
    public static final String ATTRIBUTE_TERM = "term";
    public static final String ATTRIBUTE_SEMANTICS = "semantics";
    public static final String ATTRIBUTE_VALUE_SEMANTICS_ACTION = "action";
    /**
     * Separates the levels of a complex property path given as one string; for example "Address
     * City" names City inside Address.
     */
    public static final String PROPERTY_LEVEL_SEPARATOR = " ";

    /**
     * ISDMODataEntry is associated to several schemas. This method provides
     * the corresponding schema
     *
     * @return this entity's schema
     */
    ISDMODataSchema getSchema();

    /**
     * get the value of a simple property without the use of the schema
     *
     * @param path The GP like path to the property
     * @return The value
     */
    String getPropertyValue(String... path) throws IllegalArgumentException;

    /**
     * Sets the value of the property at the path. The property will be created directly under properties element if it
     * does not already exist.
     *
     * @param propertyName
     * @param value
     * @throws IllegalArgumentException If more that just the property name was passed to this method.
     */
    void putPropertyValue(String propertyName, String value);

    /**
     * Sets the property value at the given path.
     *
     * @param propertyName The path to this property from the complex property separated by {@link #PROPERTY_LEVEL_SEPARATOR}
     * @param value
     * @param create Do create the property if it does not already exist?
     */
    void putPropertyValue(String propertyName, String value, boolean create);

    /**
     *
     * @return The list of data of all properties present in this entry.
     */
    List<ISDMODataProperty> getPropertiesData();

    /**
     *
     * @return The data of all properties with an attribute.
     */
    List<ISDMODataProperty> getPropertiesDataWithAttribute(String key,String value, boolean isValueASubstring);
    
    /**
     * 
     * @return The data of all properties with an attribute.
     */
    List<ISDMODataProperty> getPropertiesDataWithAttribute(String key,String value);

    /**
     * get the value of a simple property without the use of the schema
     *
     * @param path - to the property
     * @return The value
     */
    <T> T getPropertyValueParsed(String... path) throws ClassCastException;

    /**
     * gets projected values of all entries according to a list of property
     * paths
     *
     * @param propertyPath
     * @return
     */
    List<String> getPropertyValues(List<String[]> propertyPath);

    /**
     * Find the values of all simple properties in the properties Element
     * @return
     */
    Map<String, String> getPropertyValues();

    /**
     * Returns the name,value pairs of all key properties of an entry
     *
     * @return key name, value pairs
     */
   Map<String, String> getKeyPropertyValues();

    /**
     *
     * @return The list of actionlink documents.
     */
    List<ISDMODataLink> getActionLinks();
    
    // <editor-fold desc="related entities">
    /**
     * See {@link ISDMODataLink#getInlineEntries()}.
     *
     * @return The list of related data links found in the links corresponding to this entry.
     */
    List<ISDMODataLink> getRelatedDataLinks();
    // </editor-fold>

    /**
     *
     * @return The list of {@link ISDMODataIcon} documents in this entry.
     */
    List<ISDMODataIcon> getIcons();

    /**
     *
     * @return The list of links of this entry.
     */
    List<ISDMODataLink> getLinks();

    /**
     * Cache states an entry can carry; the constant names are used as written, so renaming any of
     * them changes the public API.
     */
    @Deprecated
    public enum cacheState
    {
        /**
         * The first constant is spelled "Upated"; code that refers to it by name has to use that
         * spelling.
         */
        Upated, Deleted, Inserted
    }

    /**
     * Returns the id of this entry; putId replaces it.
     */
    String getId();

    /**
     * 
     * @return The {@link ISDMParserDocument} containing the key data of an
     *         entry
     * 
     */
    ISDMParserDocument getPropertiesDocument();

    /**
     * update the id element in the SDMODataEntry, use with care!
     */
    void putId(String id) throws IllegalArgumentException;

    /**
     *
     * @return Author Name extracted from /entry/author/name string.
     */
    String getAuthorName();

    /**
     * Author, title and summary come in getter and setter pairs for the matching Atom elements.
     */
    void setAuthorName(String authorName);

    String getTitle();

    void setTitle(String title);

    String getSummary();

    void setSummary(String summary);

    /**
     * Time of the entry's last update, taken from the entry's updated element.
     */
    Date getLastUpdated();

    /**
     * Value of the m:etag attribute named by ATTRIBUTE_ETAG.
     */
    String getEtag();

    /**
     * 
     * @param complexPropertyName
     * @param value
     *            for support of complex properties - this method finds
     *            properties in value (a string of imitated XML) and inserts them
     *            into proper position in the complexPropertyReRooted map
     */
    void putComplexPropertyValue(String complexPropertyName, String... value);

    /**
     * Lists all Properties that are used in Search. Also looks for the property in the related collections
     * schemes.
     * 
     * @return The list.
     */
    List<ISDMODataProperty> getGPUseInSearchPropertiesData();

    /**
     * Lists all Properties where SAPVisibleInList is true. Also looks for the property in the related collections
     * schemes.
     * 
     * @return The list.
     */
    List<ISDMODataProperty> getGPVisibleInListPropertiesData();
    
    /**
     * Lists all Properties where SAPVisibleInDetail is true. Also looks for the property in the related collections
     * schemes.
     * 
     * @return The list.
     */
    List<ISDMODataProperty> getGPVisibleInDetailPropertiesData();
    
    /**
     * Properties marked as searchable in the SAP metadata, as opposed to the generic player list
     * returned by getGPUseInSearchPropertiesData.
     */
    List<ISDMODataProperty> getSAPSearchablePropertiesData();

    /**
     * Id of the collection this entry belongs to; setCollectionId replaces it.
     */
    String getCollectionId();
    
    /*
     * the self link is the link which can be called to update an existing entity
     */
    ISDMODataLink getSelfLink();
    
    /**
     * Link to the subscription resource of this entry.
     */
    ISDMODataLink getSubscriptionLink();

    void setCollectionId(String id);

    void setSchema(ISDMODataSchema schema);

    /**
     * Cache bookkeeping; the timestamp is a Long and so can be null when no value has been set.
     */
    Long getCacheTimestamp();

    void setCacheTimestamp(Long timeStamp);

    cacheState getCachestate();

    void setCachestate(cacheState cachestate);

    /**
     * Marks whether the entry exists only locally; getIsLocal returns the same flag.
     */
    void setIsLocal(boolean isLocal);
    
    boolean getIsLocal();
    
    /**
     * URL used to filter for this entry.
     */
    String getFilterUrl();
}
