package com.sap.mobile.lib.sdmparser;

/**
 * Parameter of a function import or of a link (XML element Parameter).
 */
@Deprecated
public interface ISDMODataParameter extends ISDMParserDocument
{
}
