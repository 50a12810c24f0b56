/*
 * Deprecated empty interface declaring no constants or methods.
 */
package com.sap.mobile.lib.sdmparser;

@Deprecated
public interface ISDMLocalSchema{
}
