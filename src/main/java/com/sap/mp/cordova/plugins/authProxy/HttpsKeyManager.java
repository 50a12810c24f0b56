/*
 * Chooses and builds an X509KeyManager for a request from the type string its CertSource reports:
 * FILE, SYSTEM, LOGON or ALL_PURPOSE. getKeyManager first asks findKeyManagerForCertSource for a
 * cached or freshly loaded key manager. That lookup only ever loads FILE sources. It then wraps or
 * creates the manager that fits the type. SYSTEM and ALL_PURPOSE managers are built on every call
 * from the request URL's host and port, while LOGON reaches an optional library by reflection. A
 * null source type, or one matching none of the four strings, yields null.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.net.ssl.X509KeyManager;

class HttpsKeyManager {

	/**
	 * Returns null when the source has no type. Failures in the LOGON path are logged and rethrown
	 * as AuthProxyException, with a code that tells which step failed.
	 */
	static X509KeyManager getKeyManager(CertSource source, RequestInfo requestInfo) throws AuthProxyException
	{
        X509KeyManager keyManager = null;
        String sourceType = CertSource.getCertSourceType(source);
	    if (sourceType == null) {
    	    return null;
        }
        
        // Called for every type, but only FILE entries are loaded and cached. For the other types
        // this is null unless the cache already holds the source.
        Object loadedKeyManager = findKeyManagerForCertSource(source);
        
        if (sourceType.equals("FILE")) {
        	X509KeyManager fileKeyManager = (X509KeyManager) loadedKeyManager;
			// A new wrapper is made on each call around the cached manager, so the certificate
			// file is read only once per cached source.
			keyManager = new FileKeyManager(fileKeyManager, source);
		}
        else if (sourceType.equals("SYSTEM")) {
        	// Android's Uri.getPort yields -1 when the URL names no port, and that value is passed
        	// on unchanged.
        	Uri uri = Uri.parse(requestInfo.getUrl());
		
        	keyManager = new SystemKeyManager(AuthProxy.getCordovaActivity(), source, uri.getHost(), uri.getPort());
        }
	    else if (sourceType.equals("LOGON")) {
			// Use Java Reflection to retrieve certificate from the Logon Manager as it should be an optional library.
			try {
				// If Logon Manager exists, it will have this MAFLogonCoreCDVPlugin class.
				Class<?> loc = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
				
				Class<?>[] paramTypes = new Class<?>[0];
				// getInstance is looked up with no parameters and later invoked with a null
				// receiver, so it has to be a static method.
				Method lcGetInstance = loc.getMethod("getInstance", paramTypes);
				paramTypes = new Class<?>[1];
				paramTypes[0] = String.class;
				// getLogonCertificate takes the app id string from the cert source, and its result
				// is cast straight to X509KeyManager.
				Method lcGetLogonCert = loc.getMethod("getLogonCertificate", paramTypes);
				
				Object[] args = new Object[0];
				Object inst = lcGetInstance.invoke(null, args);
				
				// A missing instance is reported with the same code, -111, as a missing class.
				if (inst == null) {
					AuthProxy.clientLogger.logError("Attempted to get certificate from logon manager, MAFLogonCoreCDVPlugin has no instance!");
					throw new AuthProxyException(-111, "Missing library required to get Logon Manager certificate.");
				}
				
				args = new Object[1];
				args[0] = CertSource.getCertAppID(source);
				
				keyManager = (X509KeyManager)lcGetLogonCert.invoke(inst, args);
			}
			catch (ClassNotFoundException e) {
				AuthProxy.clientLogger.logError("Attempted to retrieve certificate from logon manager, but required library is missing!");
				throw new AuthProxyException(-111, "Missing library required to get Logon Manager certificate.", e);
			} 
			catch (NoSuchMethodException e) {
				AuthProxy.clientLogger.logError("Attempted to retrieve certificate from logon manager, but required method is missing!");
				throw new AuthProxyException(-112, "Missing method required to get Logon Manager certificate.", e);
			} catch (IllegalArgumentException e) {
				AuthProxy.clientLogger.logError("Getting certificate from Logon Manager failed due to exception: " + e.toString());
				throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.",e.getLocalizedMessage()), e);
			} catch (IllegalAccessException e) {
				AuthProxy.clientLogger.logError("Getting certificate from Logon Manager failed due to exception: " + e.toString());
				throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.",e.getLocalizedMessage()), e);
			} catch (InvocationTargetException e) {
				AuthProxy.clientLogger.logError("Getting certificate from Logon Manager failed due to exception: " + e.toString());
				throw new AuthProxyException(-107, String.format("Could not get certificate from Logon Manager. Details: %s.",e.getLocalizedMessage()), e);
			}
	    } else if(sourceType.equals("ALL_PURPOSE")){
            Uri uri = Uri.parse(requestInfo.getUrl());
		
    	    keyManager = new AllPurposeKeyManager(AuthProxy.getCordovaActivity(), uri.getHost(), uri.getPort());
        }
        
        return keyManager;
	}

    // cache of loaded client certs
    private static Hashtable<CertSource, Object> _staticLoadedKeyManagers = new Hashtable<CertSource, Object>();
    
    /**
     * Synchronized on the class so that concurrent calls cannot load the same FILE source twice.
     * The Hashtable is keyed by the CertSource object, so a hit depends on its equals and
     * hashCode.
     */
    private static synchronized Object findKeyManagerForCertSource(CertSource source) throws AuthProxyException
    {
	    String sourceType = CertSource.getCertSourceType(source);
	    if (sourceType == null) {
    	    return null;
	    }
        
        Object keyManager = null;
	    
        // Checked before the type test, so a cached entry is returned whatever its type.
        if (_staticLoadedKeyManagers.containsKey(source)) {
    	    return _staticLoadedKeyManagers.get(source);
        }
	    
        if (sourceType.equals("FILE")) {
    	   keyManager = FileKeyManager.loadCertificates(CertSource.getCertPath(source), CertSource.getCertPassword(source));
        }
        
        // Only non-null results are cached, so a FILE load that produced nothing is tried again on
        // the next call.
        if (keyManager != null) {
    	    _staticLoadedKeyManagers.put(source, keyManager);
        }
		
        return keyManager;
    }
}
