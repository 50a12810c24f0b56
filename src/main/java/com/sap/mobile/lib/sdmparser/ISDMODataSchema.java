package com.sap.mobile.lib.sdmparser;

/**
 * Root of a parsed OData service document or metadata document; entries and links refer to it.
 */
@Deprecated
public interface ISDMODataSchema extends ISDMParserDocument
{
}
