package com.sap.mp.cordova.plugins.authProxy;

/**
 * Records where a set of Basic auth credentials came from.
 */
enum BasicAuthCredentialSource {
	NONE,				// Credentials are not available
	CACHE,				// Credentials are available from cache
	LOGON,				// Credentials are available from Logon
	DIALOG,				// Credentials are available from dialog
	URL,				// Credentials are available from URL in AuthProxy params
	PROVIDED,			// Credentials are available from user in AuthProxy params
	DIALOG_CORRECTING_LOGON,	//These credentials are from a dialog used to correct a problem with the Logon values
}
