package com.sap.mobile.lib.sdmconfiguration;

/**
 * Constants of the SDM library that {@link SDMPreferences} takes on; the preference keys
 * themselves are in {@link ISDMPreferences}.
 */
@Deprecated
public interface SDMConstants
{
}
