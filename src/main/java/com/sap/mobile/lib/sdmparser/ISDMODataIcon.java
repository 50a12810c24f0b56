package com.sap.mobile.lib.sdmparser;

/**
 * Each SDM Collection can have several associated Icons of which the dimensions (height/width) and the url where they
 * can be found. This class holds the data representation of such an icon.
 */
@Deprecated
public interface ISDMODataIcon extends ISDMParserDocument
{
	/**
	 * XML Element name of the icon document of the data collection.
	 * 
	 */
	public static String ELEMENT_ICON = "icon";

	/**
	 * XML attribute name height of the ATOMPUB icon element: height of the logo
	 */
	public static String ATTRIBUTE_HEIGHT = "height";

	/**
	 * XML attribute name width of the ATOMPUB icon element: width of the logo
	 */
	public static String ATTRIBUTE_WIDTH = "width";

    /**
     * Get the height of the Icon. XPath: /icon/@height
     * 
     * @return the height of the Icon. XPath: /icon/@height
     */
    int getHeight();

    /**
     * Get the width of the Icon. XPath: /icon/@width
     * @return the width of the Icon. XPath: /icon/@width
     */
    int getWidth();

    /**
     * Get the url where this icon can be found
     * 
     * @return
     */
    String getUrl();
}
