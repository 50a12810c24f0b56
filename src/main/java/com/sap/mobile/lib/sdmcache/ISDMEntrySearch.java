package com.sap.mobile.lib.sdmcache;

import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.util.List;

/**
 * 
 * @exclude
 * Provides an interface for searching for a search value in an entry with a list of attributes to be searched.
 *
 */
@Deprecated
public interface ISDMEntrySearch {
	
	/**
	 * Search for a particular value in an ODataEntry.
	 * @param entrySet  Entry Name
	 * @param value  Entry value
	 * @param searchProperties  List of attributes
	 * @param corrId the OData entry to search in
	 */
	public boolean searchInEntry(String entrySet, String value, List<String> searchProperties, ISDMODataEntry corrId,
			List<String[]> foundEntries, int i);
}
