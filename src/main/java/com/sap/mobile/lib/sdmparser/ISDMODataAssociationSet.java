package com.sap.mobile.lib.sdmparser;

/**
 * Data class for a 'relationship'. Each relationship has two related 'nodes' (ie, entities), between which the
 * 'relationship' reference is maintained. Each association represents a one - one, a one - many, or many - many
 * relationship between data resources
 */
@Deprecated
public interface ISDMODataAssociationSet extends ISDMODataAssociation
{

	/**
	 * XML Element name of the single association set.
	 */
	public static String ELEMENT_ASSOCIATIONSET = "AssociationSet";
    
    /**
     * Get the association of this association set
     * 
     * @return
     */
    String getAssociation();
}
