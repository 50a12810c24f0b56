package com.sap.mobile.lib.sdmparser;

/**
 * Navigation property of an entity type (XML element NavigationProperty).
 */
@Deprecated
public interface ISDMODataNavigationProperty extends ISDMParserDocument
{
}
