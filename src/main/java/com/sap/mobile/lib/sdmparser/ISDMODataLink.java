package com.sap.mobile.lib.sdmparser;

import java.util.List;
import java.util.Map;

/**
 * An object of this class contains the link in an entity. Such link can contain many information, limited to one parent
 * entity.
 */
@Deprecated
public interface ISDMODataLink extends ISDMParserDocument
{
	/**
	 * XML Element name of the link document of the metadata.
	 */
	public final static String ELEMENT_LINK = "link";

	/**
	 * Names of the child elements of a link: inline entries, and parameter sets each holding
	 * Parameter elements.
	 */
	public final static String ELEMENT_INLINE = "inline";

	public final static String ELEMENT_PARAMETERSET = "ParameterSet";

	public final static String ELEMENT_PARAMETER = "Parameter";

	/**
	 * XML attribute name href of the ATOMPUB link element: url of this link
	 */
	public final static String ATTRIBUTE_HREF = "href";

	/**
	 * XML attribute name reference of the document link element
	 */
	public final static String ATTRIBUTE_REL = "rel";

	/**
	 * XML attribute name title of the ATOMPUB link element: title of the link
	 */
	public final static String ATTRIBUTE_TITLE = "title";

	/**
	 * XML attribute name SEMANTICS of the ATOMPUB link/filter element: meaning of this link
	 */
	public final static String ATTRIBUTE_SEMANTICS = "semantics";

	/**
	 * XML attribute value of /link[@rel=='edit'] Narrowing the set of links to only Update Link for Entity.
	 */
	public final static String ATTRIBUTE_REL_VALUE_EDIT = "edit";

	/**
	 * XML attribute value of /link[@rel=='self'], Narrowing the set of links to only Self Link for Entity.
	 */
	public final static String ATTRIBUTE_REL_VALUE_SELF = "self";

	/**
	 * Part of a rel value that marks a link as pointing to related data, as used by
	 * getRelatedDataLinks.
	 */
	public final static String ATTRIBUTE_VALUEPART_RELATED = "/related/";

	/**
	 * XMl attribute value suffix of /link[@rel=='http://www.sap.com/Protocols/SAPData/rel#subscribe']
	 */
	public final static String ATTRIBUTE_VALUESUFFIX_SUBSCRIPTION = "rel#subscribe";

    /**
     * Get the url of this link. XPath: /link/@href
     */
    String getHref();
    
    /**
     * Same as getHref(), but set parameters first.
     * 
     * @param parameters
     * @return
     */
    String getUrlWithParameters(final Map<String, String> parameters);

    /**
     * Get the url of this link.
     */
    String getUrl();

    /**
     * Get the semantics of this link. XPath: /link/@semantics
     *
     * @return
     */
    String getSemantics();

    /**
     * Gets the reference attribute value of link tags. NOTE: ATTRIBUTE_VALUESUFFIX_SUBSCRIPTION is a value suffix.
     *
     *@return
     */
    String getRel();

    /**
     * Get the title of this tag, /link/@title.
     * 
     * @return
     */
    String getTitle();

    /**
     * Get the id/file name of the collection which this link targets.
     *
     * @return
     */
    String getTargetCollectionId();

    /**
     * Set the tar get collection id.
     *
     * @param targetCollectionId
     *            the new target collection id
     */
    void setTargetCollectionId(String targetCollectionId);

    /**
     * For Link Documents that have 0-n inline entries this method returns the inline entries.
     * See {@link ISDMODataEntry#getRelatedDataLinks()}.
     * 
     * @return The list of inline entries of this link.
     */
    List<ISDMODataEntry> getInlineEntries();

    /**
     * Get the defined parameters/parameter sets for this link. This comes in the form of ParameterSet
     * elements, each of which has 0-n Parameter sub elements.
     * 
     * @return The parameter documents.
     */
    List<ISDMODataParameter> getParameters();

    /**
     * Get the names of the input parameters of this link.
     * @return
     */
    List<String> getInputParameterNames();

    /**
     * Get the names of the output parameters of this link.
     * @return
     */
    List<String> getOutputParameterNames();

    /**
     * Set the schema for this link document.
     * 
     * @param odataSchema
     */
    void setSchema(ISDMODataSchema odataSchema);

    /**
     * Returns the schema that was set with setSchema.
     */
    ISDMODataSchema getSchema();
}
