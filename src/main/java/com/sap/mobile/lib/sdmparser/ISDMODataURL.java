package com.sap.mobile.lib.sdmparser;

import java.util.List;
import java.util.Map;

/**
 * A url element in the ODATA FEED WebService hierarchy.
 */
@Deprecated
public interface ISDMODataURL extends ISDMParserDocument
{
	/**
	 * XML Element name of the url.
	 */
	public static String ELEMENT_URL = "Url";

	/**
	 * XML Attribute name of the type of the url.
	 */
	public static String ATTRIBUTE_TYPE = "type";

	/**
	 * XML Attribute name of the template of the url.
	 */
	public static String ATTRIBUTE_TEMPLATE = "template";

    /**
     * Gets the type of the url. XPath: /Url/@type
     */
    public String getType();

    /**
     * Gets the template of the url. XPath: /Url/@template
     */
    public String getTemplate();

    /**
     * Fill the parameters of this template with the passed parameters
     * @return The url filled with {@code parameters}.
     */
    public String getUrlFromTemplate(Map<String, String> parameters);

    /**
     * Return the filled url if it exists else return the template url
     * @return The url field with all known parameters
     */
    public String getUrl();
    
    /**
     * Names of the parameters that appear in the template.
     */
    public List<String> getTemplateParameters();

    /**
     * Split of the template parameters into mandatory ones and optional ones.
     */
    public List<String> getMandatoryTemplateParameters();

    public List<String> getOptionalTemplateParameters();
}
