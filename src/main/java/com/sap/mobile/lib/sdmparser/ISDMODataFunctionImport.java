package com.sap.mobile.lib.sdmparser;

import java.util.List;
import java.util.Map;

/**
 * An object of this class contain the parsed METADATA part of a complex entry. This is the specialized implementation
 * of an SDMParserDocument for the nodepath /app:categories/category/metadata-feed/metadata/FunctionImport/.
 */
@Deprecated
public interface ISDMODataFunctionImport extends ISDMParserDocument
{
	/**
	 * XML Element name of the single function import section : content of ELEMENT_FUNCTIONALIMPORT
	 */
	public static String ELEMENT_FUNCTIONALIMPORT = "FunctionImport";

	/**
	 * XML Element name of the function's parameter section : content of ELEMENT_PARAMETER
	 */
	public static String ELEMENT_PARAMETER = "Parameter";

	/**
	 * Attribute name of the name of the function import
	 */
	public static String ATTRIBUTE_NAME = "Name";

	/**
	 * Attribute name of the name of the return type of the function import
	 */
	public static String ATTRIBUTE_RETURNTYPE = "ReturnType";

	/**
	 * Attribute name of the return entity set for the function import
	 */
	public static String ATTRIBUTE_ENTITYSET = "EntitySet";

	/**
	 * Attribute name of the type of HTTP request for the function import
	 */
	public static String ATTRIBUTE_HTTPMETHOD = "HttpMethod";

	/**
	 * Attribute name of the type of object that the function import acts on
	 */
	public static String ATTRIBUTE_ACTION_FOR = "action-for";

	/**
	 * enum which describes the possible kinds of return types of an function:
	 *
	 * RETURNTYPE_ENTRY - Type is a singular entity, eg "SettingSet" RETURNTYPE_FEED - Type is a collection of eg
	 * "Collection[SettingSet]" RETURNTYPE_SIMPLE - Type is a simple type (EDM.String, EDM.Int, etc) RETURNTYPE_COMPLEX
	 * - Type is a complex type (i.e. more complex than a simple one) RETURNTYPE_SIMPLE_COLLECTION - Type is a
	 * collection of simple types RETURNTYPE_COMPLEX_COLLECTION - Type is a collection of complex types
	 */
	@Deprecated
	public enum RETURNTYPE_ENUM
	{
		/**
		 * Kinds of return types a function import can have; the list in the comment above maps
		 * each constant to its meaning.
		 */
		RETURNTYPE_SIMPLE, RETURNTYPE_COMPLEX, RETURNTYPE_ENTRY, RETURNTYPE_FEED, RETURNTYPE_SIMPLE_COLLECTION, RETURNTYPE_COMPLEX_COLLECTION
	}

    /**
     * Values of the FunctionImport attributes named by the constants above.
     */
    String getName();
    
    String getCollectionId();
   
    String getHTTPMethod();
    
    String getActionFor();
    
    String getEntitySet();
    
    /**
     * The ReturnType attribute as a plain string; getReturnTypeEnum gives its classified kind.
     */
    String getReturnType();
    
    /**
     * Classifies the return type string into one of the RETURNTYPE_ENUM kinds.
     */
    RETURNTYPE_ENUM getReturnTypeEnum();
    
	/**
	 * Get the url with the parameters
	 *
	 * @param parameters
	 * @return
	 */
    String getExecutionUrl(final Map<String, String> parameters);
    
    /**
     * Get the parameters of this function import
     * 
     * @return All parameters
     */
    List<ISDMODataParameter> getParameters();

    /**
     * Get all parameters for this function import that have input direction defined as input or inout
     * 
     * @return
     */
    List<String> getInputParameterNames();

    /**
     * Get all parameters for this function import that have input direction defined as output or inout
     * 
     * @return
     */
    List<String> getOutputParameterNames();

}
