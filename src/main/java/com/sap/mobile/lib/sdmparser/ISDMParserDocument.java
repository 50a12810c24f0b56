/*
 * Declares the generic parsed-document contract that most interfaces in this package extend. A
 * document can be read, written and removed through a varargs path of segments, renamed, cloned
 * and serialized to XML text. It also holds shared constants: namespace URIs, EDM simple type
 * names, date and time patterns, and common element and attribute names. Every implementer must
 * also be Serializable and satisfy ISDMPersistable.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top level class of a SAP Data Metadata parsed document. This is the generic class of this document. Actually an
 * OData document will be parsed into an implementation of ISDMODataSchema
 */
@Deprecated
public interface ISDMParserDocument extends ISDMPersistable, Serializable
{
    /**
     * Sixteen constants whose ordinals follow declaration order, so inserting one shifts the
     * ordinal of every constant after it.
     */
    @Deprecated
    public enum EDMSIMPLETYPES
    {
        BINARY, BOOLEAN, DATETIME, TIME, DATETIMEOFFSET, DECIMAL, FLOAT, DOUBLE, GUID, SBYTE, INT16, INT32, INT64, BYTE, STRING, SINGLE
    }

    /**
     * Interface fields are implicitly public, static and final, so these URIs are constants even
     * without the final keyword.
     */
    public static String XMLNS_GENERICPLAYER_URI = "http://www.sap.com/Protocols/SAPData/GenericPlayer";
    public static String XMLNS_ATOM_URI = "http://www.w3.org/2005/Atom";
    public static String XMLNS_DATASERVICES_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    public static String XMLNS_METADATA_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    public static String XMLNS_APPLICATION_URI = "http://www.w3.org/2007/app";
    public static String XMLNS_SAP_URI = "http://www.sap.com/Protocols/SAPData";
    public static String XMLNS_EDM_URI = "http://schemas.microsoft.com/ado/2007/05/edm";
    public static String XMLNS_EDMX_URI = "http://schemas.microsoft.com/ado/2007/06/edmx";
    /**
     * Only the reference is final; the HashMap is mutable, starts empty here, and is shared by
     * every user of the interface.
     */
    public static Map<String, String> DEFAULT_PREFIXMAPPING = new HashMap<String, String>();

    /**
     * Format according to ISO-8601
     */
    public static final String EDMTIME_PATTERN = "P((\\d+)Y)?((\\d+)M)?((\\d+)D)?(T((\\d+)H)?((\\d+)M)?((\\d+)(\\.(\\d+))?S)?)?";

    /**
     * Ordered from the fullest form, with milliseconds and zone, down to minutes without a zone.
     * For example, a value with seconds but no fraction and no zone fits the fourth entry. The
     * array itself is mutable and shared.
     */
    public static final String[] EDMDATETIME_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm" };


    /**
     * After SSS come four literal zero digits, so the first two entries describe a seven-digit
     * fraction whose last four digits are zero.
     */
    public static final String[] EDMDATETIMEOFFSET_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS0000ZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS0000", "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm" };

    /**
     * XML Element name of the root document of the data document.
     */
    public static final String ELEMENT_FEED = "feed";

    /**
     * XML Element name of the id document of the data collection.
     */
    public static final String ELEMENT_ID = "id";

    public static final String ROOT_DOCUMENT_NAME = "ROOT";

    /**
     * Unlike the bare attribute names elsewhere, this value carries the m: namespace prefix.
     */
    public static final String ATTRIBUTE_ETAG = "m:etag";

    /**
     * Upper case with a trailing dot, so a type name follows directly after it.
     */
    public static final String ATTRIBUTE_VALUEPREFIX_EDMTYPE = "EDM.";

    /**
     * Serialize this document as readable string.
     *
     * @return
     */
     String toXMLString();
    
    /**
     * IllegalArgumentException is unchecked, so declaring it here does not force callers to catch
     * it.
     */
    String getValue(final String... path) throws IllegalArgumentException;

    List<String> getValues(final String... path) throws IllegalArgumentException;

    /**
     * The only read accessor here that takes no path.
     */
    String[] getStrings();
    
    ISDMParserDocument getDocument(final String... path) throws IllegalArgumentException;

    /**
     * In each overload the path comes last because a Java varargs parameter must be the final
     * parameter.
     */
    ISDMParserDocument getDocumentWithAttribute(final String attributeName,final String attributeValue, final String... path);
    
    ISDMParserDocument getDocumentWithAttribute(final String attributeName,final String attributeValue, boolean isValueASubstring, final String... path);

    List<ISDMParserDocument> getDocuments(final String... path) throws IllegalArgumentException;

    List<ISDMParserDocument> getDocumentsWithAttribute(final String attributeName,final String attributeValue, final String... path);
    
    List<ISDMParserDocument> getDocumentsWithAttribute(final String attributeName,final String attributeValue, boolean isValueASubstring, final String... path);

    Map<String, String> getChildAttributeMap(final String... path) throws IllegalArgumentException;
    
    List<String> getChildAttributes(final String... path) throws IllegalArgumentException;

    List<ISDMParserDocument> getChildDocuments(final String... path) throws IllegalArgumentException;

    /**
     * The overload below omits the throws clause, but since the exception is unchecked, callers
     * see no difference.
     */
    List<ISDMParserDocument> getChildDocumentsWithAttribute(final String attributeName,final String attributeValue, final String... path) throws IllegalArgumentException;
    
    List<ISDMParserDocument> getChildDocumentsWithAttribute(final String attributeName,final String attributeValue, boolean isValueASubstring, final String... path);


    String getAttribute(final String... path) throws IllegalArgumentException;
    
    List<String> getAttributes(final String... path) throws IllegalArgumentException;

    /**
     * Returns a boolean rather than throwing, unlike the path readers above.
     */
    boolean removeAttribute(final String... path);
    
    boolean removeAttributes(final String... path);

    /**
     * The value precedes the path because the path is varargs.
     */
    void putAttribute(String value,final String... path) throws IllegalArgumentException;
    
    /**
     * Takes a whole List for the path target, where putAttribute takes a single value.
     */
    void setAttributes(List<String> value,final String... path) throws IllegalArgumentException;
    
    void setValues(List<String> value,final String... path) throws IllegalArgumentException;
    

    /**
     * The document to insert comes before the varargs path.
     */
    void putDocument(ISDMParserDocument document,final String... path) throws IllegalArgumentException;
    
    void setDocuments(List<ISDMParserDocument> documents,final String... path) throws IllegalArgumentException;
    
    void putValue(String value, final String... path) throws IllegalArgumentException;

    boolean removeDocument(final String... path) throws IllegalArgumentException;

    /**
     * The new name comes first. A call with no path segments passes an empty array, not null.
     */
    void setElementName(String name, String... path) throws IllegalArgumentException;
    /**
     * Gets the name of this element.
     *
     * @return
     */
    String getElementName();

    /**
     * Creates a copy of this document.
     */
    ISDMParserDocument clone() throws CloneNotSupportedException;
    
    /* method to get the prefix for uri */
    String getPrefixForUri(String uri) throws IllegalArgumentException;
    /**
     * get the value of a simple property; only for function import.
     *
     * @param path The GP like path to the property.
     * @return The value.
     */
    String getFunctionImportComplexPropertyValue(final String... path);
    


}
