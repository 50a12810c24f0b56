package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Describes an Association element of the metadata; the constants hold the XML element and
 * attribute names that the parser matches.
 */
@Deprecated
public interface ISDMODataAssociation extends ISDMParserDocument
{
	/**
	 * XML Element name of the single association: content of ATOM_ELEMENT_ASSOCIATION
	 */
	public static String ELEMENT_ASSOCIATIONEND = "End";

	/**
	 * XML Element name of the single association: content of ATOM_ELEMENT_ASSOCIATIONSET
	 */
	public static String ELEMENT_ASSOCIATION = "Association";

	/**
	 * XML Attribute name of this association, it is the name of the association or the associationset tag
	 */
	public static String ATTRIBUTE_ASSOCIATION = "Association";

	/**
	 * XML Attribute name of this association, it is the name at the root of the association
	 */
	public static String ATTRIBUTE_NAME = "Name";

    /**
     * Get the name of this association.
     *
     * @return Name of this association
     */
    String getName();
    
    /**
     * Get the association ends of this association
     * 
     * @return List of SDM Association end
     */
    List<ISDMODataAssociationEnd> getAssociationEnds();

    /**
     * Get the association end of the given role
     * 
     * @param role Requested role
     * @return SDM Association end with role = role
     */
    ISDMODataAssociationEnd getAssociationEnd(String role);
    
    /**
     * One End of an association, read from the attributes named by the constants below.
     */
    @Deprecated
    interface ISDMODataAssociationEnd{

        /**
         * Attribute names of an End element; the getters below return the values of these
         * attributes.
         */
        public static final String ATTRIBUTE_TYPE = "Type";
        public static final String ATTRIBUTE_MULTIPLICITY = "Multiplicity";
        public static final String ATTRIBUTE_ROLE = "Role";
        public static final String ATTRIBUTE_ENTITYSET = "EntitySet";
    	
        /**
         * Get the Role of this ISDMAssociationEnd. XPath: /End/@Role
         *
         * @return this role
         */
        String getRole();

        /**
         * Get the Type of this ISDMAssociationEnd. XPath: /End/@Type
         *
         * @return Abstract type name of a ISDMEntityType
         */
        String getType();

        /**
         * Get the Multiplicity of this ISDMAssociationEnd. XPath: /End/@Multiplicity
         *
         * @return the multiplicity of this association end
         */
        String getMultiplicity();

        /**
         * Get the entity-set-name of this ISDMAssociationEnd. XPath:
         * /End/@EntitySet
         *
         * @return String of the name of the entity-set of this association end
         */
        String getEntitySet();

        /**
         * Get the collection-name of this ISDMAssociationEnd. (Entity may be
         * contained in several collections, just take one of them.)
         *
         * @return String of the name of the collection of this association end
         */
        String getCollectionId();

    }
}
