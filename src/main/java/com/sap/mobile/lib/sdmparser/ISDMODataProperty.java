package com.sap.mobile.lib.sdmparser;

/**
 * Property of an entity type, or property data of an entry (XML element Property).
 */
@Deprecated
public interface ISDMODataProperty extends ISDMParserDocument
{
}
