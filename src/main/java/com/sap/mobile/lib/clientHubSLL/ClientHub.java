/*
 * Links an Android app to an external service app installed under MCIM_PACKAGE_NAME, for shared
 * sign-on credentials. initInstance stores the context and app id and reads the raw properties
 * resource; getInstance hands out the single instance only after that. Each remote call starts the
 * external service with an explicit intent, then blocks in waitOn until a ResponseReceiver,
 * running on its own HandlerThread, gets the reply broadcast or MCIM_RESPONSE_TIMEOUT_MS passes.
 * The static fields pincode, isValidPincode and securityConfig carry state between calls.
 * validateSSOPasscode must succeed before updateSecurityConfig, getCredentials or setCredentials;
 * otherwise they throw PASSCODE_NOT_VALIDATED.
 */
package com.sap.mobile.lib.clientHubSLL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.sap.smp.client.version.clienthubsll.ComponentVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Properties;

public class ClientHub
{

    /**
     * Charset used in onReceive to turn the base64 keystore text into bytes before decoding.
     */
    private static final String                 characterEncoding                       = "UTF-8";
    
    private static final String                 SETTINGS                                    = "Settings";
    /**
     * Properties key read by getConnectionSettings; a missing key counts as "true", so HTTPS is
     * the default.
     */
    private static final String                 ISSSL                                      = "HTTPS";
        
    /**
     * Used both as a properties key and as the intent extra that carries the active security
     * configuration to the service.
     */
    private static final String                 SECCONFIG                               = "SecurityConfiguration";
    private static final String                 DEFAULT                                 = "default";
    private static final String                 SSO                                     = "SSO";
    private static final String                 PASS_LABEL                              = "Password";
    /**
     * Properties key; only the value "false", in any letter case, turns credential sharing off.
     */
    private static final String                 IS_SHAREABLE                            = "ShareCredentials";
    
    private static final String                 MCIM_PACKAGE_NAME                       = "com.sap.mobile.clientHub";
    /**
     * Fully qualified service class, so sendCallToMcimService addresses that one component
     * explicitly instead of resolving by action.
     */
    private static final String                 MCIM_SERVICE_NAME                       = MCIM_PACKAGE_NAME + ".MCIMService";
    /**
     * Action of the reply broadcast; every ResponseReceiver filters on it.
     */
    protected static final String               MCIM_LIB_BROADCAST_URI                  = "com.sap.mobile.lib.clientHubSLL.MCIM_PROCESSED";
    /**
     * Extra key naming the requested operation; its values are the METHOD_ constants below, and
     * onReceive uses the same values to choose which reply fields to read.
     */
    private static final String                 METHOD_TYPE                             = "methodType";
    private static final String                 METHOD_SET_CREDENTIALS                  = "setCredentials";
    private static final String                 METHOD_GET_CREDENTIALS                  = "getCredentials";
    private static final String                 METHOD_IS_AVAILABLE                     = "isAvailable";
    private static final String                 METHOD_VALIDATE_PINCODE                 = "validatePincode";
    /**
     * Sent as written as the operation name, so changing the spelling changes what the service
     * receives.
     */
    private static final String                 METHOD_UPDATE_SECURITY_CONFIGURATION    = "updataSecurityConfig";
    private static final String                 METHOD_GET_CONNECTION_SETTINGS          = "getConnectionSettings";
    private static final String                 METHOD_SET_CONNECTION_SETTINGS          = "setConnectionSettings";
    private static final String                 CERTSTRING                              = "CertString";
    /**
     * Outgoing, this extra holds a byte array from keystoreToByte; in the reply, onReceive reads
     * it as a base64 string.
     */
    private static final String                 CERT_KEYSTORE                           = "certKeystore";
    private static final String                 CERT_KEYSTORE_PWD                       = "certKeystorePassword";
    private static final String                 USERNAME                                = "UserName";
    private static final String                 APPINFO                                 = "Apps";
    private static final String                 CREDENTIAL_TYPE                         = "CredentialType";
    private static final String                 CERT                                    = "Certificate";
    private static final String                 BASIC                                   = "Basic";
    private static final String                 SSOTOKEN                                = "SSOToken";
    private static final String                 APPID                                   = "appId";
    private static final String                 PINCODE                                 = "pincode";
    private static final String                 IS_VALID_PINCODE                        = "isValidPincode";
    private static final String                 IS_AVAILABLE                            = "isAvailable";
    private static final String                 LOG_TAG                                 = "ClientHub";
    private static final String                 USER_CREATION_POLICY                    = "UserCreationPolicy";
    private static final String                 HOST                                    = "Host";
    private static final String                 PORT                                    = "Port";
    private static final String                 DOMAIN                                  = "Domain";
    private static final String                 FARM                                    = "FarmID";
    private static final String                 URLSUFFIX                               = "URLSuffix";
    /**
     * Returned by getUserCreationPolicy when the properties value is missing or empty.
     */
    private static final String                 DEFAULT_USER_CREATION_POLICY            = "certificate";
    private static final String                 SECGRP                                  = "SecGrp";
    private static final String                 SECPROFILE                              = "SecProfile";
    private static final String                 HEADERINFO                              = "Hdr";
    /**
     * Used with MCIM_PROPERTIES_FILE_TYPE in getIdentifier, which resolves the app's res/raw
     * resource named clienthub.
     */
    private static final String                 MCIM_PROPERTIES_FILE                    = "clienthub";
    private static final String                 MCIM_PROPERTIES_FILE_TYPE               = "raw";
    /**
     * Upper bound for each waitOn call; a call with no reply therefore blocks its caller for about
     * five seconds.
     */
    private static final long                   MCIM_RESPONSE_TIMEOUT_MS                = 5000;
    

    /**
     * Created eagerly; the private constructor keeps this the only instance, and getInstance
     * withholds it until initInstance has stored a usable context and app id.
     */
    private static ClientHub                    singleInstance                          = new ClientHub();
    private static Context                      context                                 = null;
    /**
     * An empty or null value tells getInstance that initialisation has not happened.
     */
    private static String                       appId                                   = "";
    /**
     * Set only when validateSSOPasscode succeeds; then sent with every later updateSecurityConfig,
     * getCredentials and setCredentials request.
     */
    private static String                       pincode                                 = "";
    /**
     * Overwritten by each completed validateSSOPasscode, so a later failed or timed-out validation
     * cancels an earlier success.
     */
    private static boolean                      isValidPincode                          = false;
    /**
     * Configuration sent to the service; the empty string means unset and makes getCredentials and
     * setCredentials throw SECURITY_CONFIG_UNDEFINED, while an empty properties value is turned
     * into "default".
     */
    private static String                       securityConfig                          = "";
    /**
     * The value as given, kept separate from securityConfig: with SecurityConfiguration= empty in
     * the properties, securityConfig becomes "default" but this stays "", and it stays null if
     * nothing ever set it; getConnectionSettings reports this one.
     */
    private static String                       securityConfigFromPropertiesOrUser      = null;
    /**
     * Only initInstance changes this, and only to false, so once sharing is off it stays off for
     * the life of the process.
     */
    private static boolean                      isCredentialShareable                   = true;
    /**
     * One Properties object that several methods reload; Properties.load adds or replaces keys
     * without clearing, so keys from earlier loads remain.
     */
    private static Properties                   mcimProperties                          = new Properties();


    /**
     * Runs once when the class loads and logs the component version info.
     */
    static
    {
        Log.i(LOG_TAG, ComponentVersion.getAllInfo());
    }

    private ClientHub()
    {

    }

    /**
     * This method has to be called before any other use of this class. It needs the
     * Context of your application and the AppId that is sent along with the requests
     * to the Client Hub application
     * @param inAppId The application id
     * @param inContext
     */
    public static void initInstance(String inAppId, Context inContext)
    {
        // Both values are stored before they are checked, so a call with bad arguments still
        // replaces earlier values and getInstance then returns null.
        context = inContext;
        appId = inAppId;

        if (inContext == null || inAppId == null || inAppId.equalsIgnoreCase(""))
        {
            Log.e(LOG_TAG, "ApplicationId or context is empty, no instance created");
        }
        else
        {
        	/*
        	 * read the properties from the file
        	 */
	        try {
	        	
	        	// getIdentifier returns 0 when no such resource exists, and openRawResource(0)
	        	// then throws Resources.NotFoundException, which is logged below.
	        	int resId = context.getResources().getIdentifier(MCIM_PROPERTIES_FILE, MCIM_PROPERTIES_FILE_TYPE, context.getPackageName());
	        	mcimProperties.load(context.getResources().openRawResource(resId));
				
				if (mcimProperties.getProperty(SECCONFIG) != null) {
					securityConfig = mcimProperties.getProperty(SECCONFIG);
					securityConfigFromPropertiesOrUser = securityConfig;
					// Example: a properties line "SecurityConfiguration=" gives securityConfig
					// "default" and securityConfigFromPropertiesOrUser "".
					if (securityConfig.equalsIgnoreCase("")) {
						securityConfig = DEFAULT;
					}
				}
				
				// The default "true" means a missing key keeps sharing on; "FALSE" or "false"
				// turns it off.
				if (mcimProperties.getProperty(IS_SHAREABLE, "true").equalsIgnoreCase("false")) {
					isCredentialShareable = false;
				}
								
				
			} catch (Resources.NotFoundException e) {
				// Read failures are only logged: the statics keep their defaults, so
				// securityConfig stays "" until updateSecurityConfig sets it.
				Log.e(LOG_TAG, "Properties file not configured.");
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error reading property file.");
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception.");
			}
			
        }
    }

    /**
     * Returns an instance of this class for Method usage
     * 
     * @return instance of ClientHub, or null if initInstance was not called successfully
     */
    public static ClientHub getInstance()
    {
        // Returns null rather than throwing, so callers must check the result.
        ClientHub instance = null;

        if (context == null || appId == null || appId.equalsIgnoreCase(""))
        {
            Log.e(LOG_TAG, "ClientHub not initialized. Use ClientHub.initInstance(appId, context) first.");
        }
        else
        {
            instance = ClientHub.singleInstance;
        }
        return instance;
    }


    /**
     * send Intent to the MCIM service of the Client Hub application
     * 
     * @param intent
     * @throws Exception
     */
    private static void sendCallToMcimService(Intent intent) throws Exception
    {
        // Exceptions from startService are not caught here; each caller catches Exception around
        // this call and waitOn together.
        intent.setClassName(MCIM_PACKAGE_NAME, MCIM_SERVICE_NAME);
        context.startService(intent);
    }

    /**
     * Blocks until the given receiver has received the broadcasted result or the timeout has passed
     * 
     * @param intent
     */
    private static void waitOn(ResponseReceiver intent)
    {
        // The loop guards against spurious wakeups. An interrupt is logged and waiting continues,
        // so the caller blocks until onReceive clears shouldWait or MCIM_RESPONSE_TIMEOUT_MS has
        // passed; without a reply the receiver keeps its initial values.
        long deadline = System.currentTimeMillis() + MCIM_RESPONSE_TIMEOUT_MS;
        // Locks the same monitor that onReceive locks before clearing shouldWait and calling
        // notify; wait releases the lock so the receiver thread can get in.
        synchronized (intent)
        {
        	while (intent.shouldWait() && System.currentTimeMillis() < deadline) {
        		try {
        			// Math.max keeps the timeout at 1 ms or more, because wait(0) would wait with
        			// no time limit if the remaining time rounds to zero.
        			intent.wait(Math.max(1, deadline - System.currentTimeMillis()));
        		} catch (InterruptedException e) {
        			Log.e(LOG_TAG, "InterruptedException was thrown.");
        		}
        	}
        }
    }
    
    

    /**
     * Call this method to know if the MCIM service is available on this device
     * 
     * @return true if MCIM service is available
     */
    public boolean isAvailable()
    {
    	// Stays false when the package is missing, when sending fails, or when no reply arrives in
    	// time.
    	boolean isAvailable = false;

        if (!isMcimConfigured())
        {
            Log.i(LOG_TAG, "ClientHub application not installed on this device");
        }
        else
        {
            ResponseReceiver responseReceiver;
            responseReceiver = new ResponseReceiver(METHOD_IS_AVAILABLE);
            // The receiver is registered before the intent is sent so that a quick reply cannot
            // arrive while nothing is listening.
            responseReceiver.registerForBroadcast();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra(METHOD_TYPE, METHOD_IS_AVAILABLE);
            try
            {
                sendCallToMcimService(intent);
                waitOn(responseReceiver);
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Error contacting Client Hub Application");
            }
            finally
            {
                // Runs on every path, so the receiver is unregistered and its HandlerThread quits
                // even after a failure or timeout.
                responseReceiver.unregisterForBroadcast();
            }
            // After a timeout the receiver still holds its initial false, so a silent service
            // counts as unavailable.
            if (responseReceiver.isAvailable)
            {
            	isAvailable = true;
            }
        }
        return isAvailable;
    }
    

    /**
     * To be called after isAvailable(). It validates the given passcode
     * against the Client Hub application.
     * 
     * @param passcode
     *            SSO Passcode from MCIM Client
     * @return true if the passcode is valid
     */
    public boolean validateSSOPasscode(String passcode)
    {
        boolean isValid = false;

        if (!isMcimConfigured())
        {
            Log.i(LOG_TAG, "Client Hub application not installed on this device");
        }
        else
        {
            ResponseReceiver responseReceiver;
            responseReceiver = new ResponseReceiver(METHOD_VALIDATE_PINCODE);
            responseReceiver.registerForBroadcast();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra(METHOD_TYPE, METHOD_VALIDATE_PINCODE);
            // The passcode, app id and current securityConfig go together, and securityConfig may
            // still be "" at this point.
            intent.putExtra(PINCODE, passcode);
            intent.putExtra(APPID, appId);
            intent.putExtra(SECCONFIG, securityConfig);
            try
            {
                sendCallToMcimService(intent);
                waitOn(responseReceiver);
            }
            catch (Exception e)
            {
                // The finally block still unregisters before this return, and isValidPincode keeps
                // its old value because the assignment below is skipped.
                return false;
            }
            finally
            {
                responseReceiver.unregisterForBroadcast();
            }
            // Runs for a reply and for a timeout alike; a timeout leaves the receiver's false here
            // and cancels any earlier validation.
            isValidPincode = responseReceiver.isValidPincode;

            if (isValidPincode)
            {
                isValid = true;
                // Kept only after success, because later requests resend this stored value instead
                // of asking for it again.
                pincode = passcode;
            }
        }
        return isValid;
    }
    

	/**
     * Sets the security configuration and sends it to the Client Hub application.
     * The passcode has to be validated before calling this method.
     * 
     * @param secQueryConfig
     *            SecurityConfiguration to use, an empty string selects the default one
     * @return void
     * 
     * @throws ClientHubException
     */
    public void updateSecurityConfig(String secQueryConfig) throws ClientHubException
	{
		if (secQueryConfig == null)
		{
			// Thrown before any state changes, so a null argument leaves the current configuration
			// as it was.
			throw new ClientHubException(ClientHubException.SECURITY_CONFIG_UNDEFINED);
		}
		
		// set the security Configuration
        if (secQueryConfig.equalsIgnoreCase(""))
        {
        	// An empty argument selects "default" for the service but leaves
        	// securityConfigFromPropertiesOrUser unchanged, so getConnectionSettings still reports
        	// the earlier value.
        	securityConfig = DEFAULT;
        }
      else
        {
        	securityConfig = secQueryConfig;
        	securityConfigFromPropertiesOrUser = secQueryConfig;
        }
		
		// The local configuration is already replaced at this point, so even if one of the checks
		// below throws, later getCredentials and setCredentials calls use the new value.
		if (!isMcimConfigured())
    	{
    		Log.i(LOG_TAG, "SSO Client not installed on this device");
    		throw new ClientHubException(ClientHubException.CLIENTHUB_NOT_INSTALLED);
    	}
    	else if (!isCredentialShareable)
    	{
    		Log.i(LOG_TAG, "UserCredentials are not shared");
    		throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_SHAREABLE);
    	}
        else if (!isValidPincode)
        {
        	Log.i(LOG_TAG, "Passcode not validated yet.");
        	throw new ClientHubException (ClientHubException.PASSCODE_NOT_VALIDATED);
        }
        
			
	    // The reply is not read; the receiver only blocks until the service answers or the timeout
	    // passes, and send failures are logged, so the method returns normally either way.
	    ResponseReceiver    responseReceiver;
	    responseReceiver = new ResponseReceiver(METHOD_UPDATE_SECURITY_CONFIGURATION);
	    responseReceiver.registerForBroadcast();
	    
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.putExtra(METHOD_TYPE, METHOD_UPDATE_SECURITY_CONFIGURATION);
	    intent.putExtra(PINCODE, pincode);
        intent.putExtra(APPID, appId);
        intent.putExtra(SECCONFIG, securityConfig);
    	
	    try
	    {
	        sendCallToMcimService(intent);
	        waitOn(responseReceiver);
	    }
		catch(Exception e)
		{
			Log.e(LOG_TAG,"Exception in sendCallToMcimService method.");
		}
		finally
	    {
	        responseReceiver.unregisterForBroadcast();
	    }
	}



	/**
     * Returns connection settings from properties file
     * 
     * @return ConnectionSettings
     * @throws ClientHubException
     */
    public ConnectionSettings getConnectionSettings() throws ClientHubException
    {
        // Reloads the properties resource on each call; keys absent from the file reach the
        // setters as null.
        ConnectionSettings connectionSettings = new ConnectionSettings();
        try
        {
        	int resId = context.getResources().getIdentifier(MCIM_PROPERTIES_FILE, MCIM_PROPERTIES_FILE_TYPE, context.getPackageName());
        	mcimProperties.load(context.getResources().openRawResource(resId));


            connectionSettings.setHost(mcimProperties.getProperty(HOST));
	        connectionSettings.setPort(mcimProperties.getProperty(PORT));
	        connectionSettings.setDomain(mcimProperties.getProperty(DOMAIN));
	        connectionSettings.setFarmId(mcimProperties.getProperty(FARM));
	        connectionSettings.setRelayServerURLsuffix(mcimProperties.getProperty(URLSUFFIX));
	        // Reports the value as given, which may be null or "", rather than the "default" that
	        // securityConfig may hold.
	        connectionSettings.setSecurityConfig(securityConfigFromPropertiesOrUser);
	        
	        // Only "true" in any letter case, or a missing key, gives HTTPS; a value such as "yes"
	        // gives false.
	        if (mcimProperties.getProperty(ISSSL, "true").equalsIgnoreCase("true")) {
	        	connectionSettings.setIsHttps(true);
	        } else {
	        	connectionSettings.setIsHttps(false);
	        }
            
	        
			
        }
        catch (Resources.NotFoundException e)
        {
        	// Both read failures map to the same error code; other runtime exceptions pass through
        	// unchanged.
        	throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
        }
        catch (IOException e)
        {
        	throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
        }
        
        return connectionSettings;
    }
    
    /**
     * Returns UserCredentials from MCIM
     * 
     * @return UserCredentials
     */
    public UserCredentials getCredentials() throws ClientHubException
    { 
    	// The checks below run in a fixed order, so a device without the package reports
    	// CLIENTHUB_NOT_INSTALLED even when the configuration or passcode is also missing.
    	UserCredentials userCredentials = null;
    	
    	if (!isMcimConfigured())
    	{
    		Log.i(LOG_TAG, "SSO Client not installed on this device");
    		throw new ClientHubException(ClientHubException.CLIENTHUB_NOT_INSTALLED);
    	}
        else if (securityConfig.equalsIgnoreCase(""))
    	{
    		Log.i(LOG_TAG, "Security configuration not defined");
    		throw new ClientHubException(ClientHubException.SECURITY_CONFIG_UNDEFINED);
    	}
    	else if (!isCredentialShareable)
    	{
    		Log.i(LOG_TAG, "UserCredentials are not shared");
    		throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_SHAREABLE);
    	}
        else if (!isValidPincode)
        {
        	Log.i(LOG_TAG, "Pincode not validated yet.");
        	throw new ClientHubException (ClientHubException.PASSCODE_NOT_VALIDATED);
        }
    	
    	else
        {
            ResponseReceiver responseReceiver;
            responseReceiver = new ResponseReceiver(METHOD_GET_CREDENTIALS);
            responseReceiver.registerForBroadcast();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra(METHOD_TYPE, METHOD_GET_CREDENTIALS);
            intent.putExtra(PINCODE, pincode);
            intent.putExtra(APPID, appId);
            intent.putExtra(SECCONFIG, securityConfig);
            
            try
            {
                sendCallToMcimService(intent);
                waitOn(responseReceiver);
            }
            catch (Exception e)
            {
                // A send failure returns null instead of throwing; only a reply or timeout with a
                // false result throws.
                return userCredentials;
            }
            finally
            {
                responseReceiver.unregisterForBroadcast();
            }
            
            // A timeout leaves result false, so it is reported the same way as a negative reply,
            // as CREDENTIALS_NOT_FOUND_FOR_SECURTITY_CONFIG.
            if (responseReceiver.result)
            {
            	userCredentials = (responseReceiver.userCredentials);
            } else {
            	throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_FOUND_FOR_SECURTITY_CONFIG);
            }         
        }
        return userCredentials;
    }

    /**
     * Sets the user credentials into the MCIM
     * 
     * @param userCredentials
     *            UserCredentials to set
     */
    public void setCredentials(UserCredentials userCredentials) throws ClientHubException
    {
    	// Uses the same ordered guards as getCredentials.
    	if (!isMcimConfigured())
    	{
    		Log.i(LOG_TAG, "SSO Client not installed on this device");
    		throw new ClientHubException(ClientHubException.CLIENTHUB_NOT_INSTALLED);
    	}
        else if (securityConfig.equalsIgnoreCase(""))
    	{
    		Log.i(LOG_TAG, "Security configuration not defined");
    		throw new ClientHubException(ClientHubException.SECURITY_CONFIG_UNDEFINED);
    	}
    	else if (!isCredentialShareable)
    	{
    		Log.i(LOG_TAG, "UserCredentials are not shared");
    		throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_SHAREABLE);
    	}
        else if (!isValidPincode)
        {
        	Log.i(LOG_TAG, "Pincode not validated yet.");
        	throw new ClientHubException (ClientHubException.PASSCODE_NOT_VALIDATED);
        }

        else
        {
            ResponseReceiver responseReceiver;
            responseReceiver = new ResponseReceiver(METHOD_SET_CREDENTIALS);
            
            responseReceiver.registerForBroadcast();
            
            // Null when the credentials carry no keystore; otherwise the PKCS store output,
            // written with the credentials' keystore password.
            byte[] serializedCert = keystoreToByte(userCredentials.getCertificateKeystore(), userCredentials.getCertificateKeystorePassword());
            
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra(APPID, appId);
            intent.putExtra(METHOD_TYPE, METHOD_SET_CREDENTIALS);
            intent.putExtra(PINCODE, pincode);            
            intent.putExtra(SECCONFIG, securityConfig);
            intent.putExtra(USERNAME, userCredentials.getUsername());
            // Every field is put even when null, so the service receives empty extras for
            // credential parts that are not set.
            intent.putExtra(PASS_LABEL, userCredentials.getPassword());
            intent.putExtra(SSOTOKEN, userCredentials.getSSOToken());
            intent.putExtra(CERTSTRING, userCredentials.getCertificate());
            intent.putExtra(CREDENTIAL_TYPE, userCredentials.getCredentialType());
            intent.putExtra(CERT_KEYSTORE , serializedCert);
            intent.putExtra(CERT_KEYSTORE_PWD, userCredentials.getCertificateKeystorePassword());
            try
            {
                sendCallToMcimService(intent);
                waitOn(responseReceiver);
            }
            catch (Exception e)
            {
                // A send failure ends the method quietly; the finally block still unregisters
                // first.
                return;
            }
            finally
            {
                responseReceiver.unregisterForBroadcast();
            }
            // A timeout also leaves result false, so it raises COULD_NOT_SET_CREDENTIALS like a
            // negative reply.
            if (!responseReceiver.result)
            {
            	Log.i(LOG_TAG, "UserCredentials settings failed!");
            	throw new ClientHubException(ClientHubException.COULD_NOT_SET_CREDENTIALS);
            }
        }
    }

    /**
     * Overwrites the stored credentials with a freshly constructed UserCredentials through
     * setCredentials; guard failures and set failures are logged, not passed to the caller.
     */
    public void clearUserCredentials()
    {
        try
        {
            setCredentials(new UserCredentials());
        }
        catch (ClientHubException e)
        {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Reloads the properties resource on each call, like getConnectionSettings.
     */
    public String getUserCreationPolicy() throws ClientHubException
    {
        try
        {
        	int resId = context.getResources().getIdentifier(MCIM_PROPERTIES_FILE, MCIM_PROPERTIES_FILE_TYPE, context.getPackageName());
        	mcimProperties.load(context.getResources().openRawResource(resId));

            String userCreationPolicy = mcimProperties.getProperty(USER_CREATION_POLICY);
            if ((userCreationPolicy == null) || (userCreationPolicy.equalsIgnoreCase("")))
            {
                userCreationPolicy = DEFAULT_USER_CREATION_POLICY;
            }
            return userCreationPolicy;
        }
        catch (Resources.NotFoundException e)
        {
        	throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
        }
        catch (IOException e)
        {
        	throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
        }
    }

    
    /**
     * Returns null for a null keystore; if store throws, the exception is logged and whatever
     * bytes were written so far are returned, which may be an empty array.
     */
    private byte[] keystoreToByte(KeyStore keystore, String keystorePassword)
    {
        byte[] byteArray = null;
        if (keystore != null)
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try
            {
                keystore.store(outStream, keystorePassword.toCharArray());
            }
            catch (KeyStoreException e)
            {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            catch (NoSuchAlgorithmException e)
            {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            catch (CertificateException e)
            {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            finally
            {
                try
                {
                    outStream.flush();
                }
                catch (IOException e)
                {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
            byteArray = outStream.toByteArray();
        }
        return byteArray;
    }


    /**
     * Treats the service app as present exactly when the package manager can find its package; the
     * Boolean result is unboxed where it is negated.
     */
    private Boolean isMcimConfigured()
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            packageManager.getPackageInfo(MCIM_PACKAGE_NAME, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * One instance serves a single request: the caller registers it, sends, waits, unregisters,
     * then reads its fields.
     */
    private static class ResponseReceiver extends BroadcastReceiver
    {
         /**
          * Set from the METHOD_ value of the request and compared in onReceive to pick which reply
          * extras to read.
          */
         private String          methodType       = null;
         private boolean         isAvailable      = false;
         private boolean         isValidPincode   = false;
         private boolean         result           = false;
         private UserCredentials userCredentials;
         /**
          * Starts true and is cleared once by onReceive and never reset, which is why a receiver
          * cannot be reused for a second request.
          */
         private boolean         shouldWait       = true;

         private boolean shouldWait() {
			return shouldWait;
		}

		/**
		 * Each receiver owns a thread so that onReceive runs off the caller's thread; the caller
		 * blocks in waitOn and could not deliver the reply itself.
		 */
		private HandlerThread handlerThread;

         private ResponseReceiver(String methodType)
         {
             this.methodType = methodType;
         }

         private void registerForBroadcast()
         {
             IntentFilter filter = new IntentFilter(MCIM_LIB_BROADCAST_URI);
             filter.addCategory(Intent.CATEGORY_DEFAULT);
             handlerThread = new HandlerThread("MCIMServiceThread");
             handlerThread.start();
             Looper looper = handlerThread.getLooper();
             Handler handler = new Handler(looper);
             // With the permission argument, only broadcasters holding that permission reach this
             // receiver, and the handler makes onReceive run on handlerThread.
             context.registerReceiver(this, filter, MCIM_PACKAGE_NAME + ".CLIENTHUB_ACCESS_PERMISSION", handler);
         }

         private void unregisterForBroadcast()
         {
             context.unregisterReceiver(this);
             // Quits the looper so the thread started in registerForBroadcast ends.
             handlerThread.quit();
         }

         @Override
         public void onReceive(Context context, Intent intent)
         {
             // The update-security-config method type matches none of these branches, so for that
             // call a reply only ends the wait.
             if (methodType.equalsIgnoreCase(METHOD_IS_AVAILABLE))
             {
                 isAvailable = intent.getBooleanExtra(IS_AVAILABLE, false);
             }
             if (methodType.equalsIgnoreCase(METHOD_VALIDATE_PINCODE))
             {
                 isValidPincode = intent.getBooleanExtra(IS_VALID_PINCODE, false);
             }
             if (methodType.equalsIgnoreCase(METHOD_SET_CREDENTIALS))
             {
                 // A reply with no "result" extra counts as failure.
                 result = intent.getBooleanExtra("result", false);
             }
             if (methodType.equalsIgnoreCase(METHOD_GET_CREDENTIALS))
             {
                result = intent.getBooleanExtra("result", false);

               if (result)
               {
               	// Read first because the keystore decoding below needs it.
               	String keystorePass = intent.getStringExtra(CERT_KEYSTORE_PWD);
               	this.userCredentials = new UserCredentials();
               	this.userCredentials.setUsername(intent.getStringExtra(USERNAME));
               	this.userCredentials.setPassword(intent.getStringExtra(PASS_LABEL));
               	this.userCredentials.setCertificate(intent.getStringExtra(CERTSTRING));
               	this.userCredentials.setSSOToken(intent.getStringExtra(SSOTOKEN));
               	this.userCredentials.setCredentialType(intent.getStringExtra(CREDENTIAL_TYPE));
               	this.userCredentials.setCertificateKeystorePassword(keystorePass);
               	String certAsString = intent.getStringExtra(CERT_KEYSTORE);
               	// A missing or empty keystore string leaves the credentials without a keystore.
               	if (certAsString != null && certAsString.length() != 0)
               	{
                  KeyStore keystore = null;
                  try
                  {
  							keystore = KeyStore.getInstance("PKCS12");
  							// The text is encoded as UTF-8 and base64-decoded with default flags,
  							// then loaded as PKCS12 with the received password.
  							byte[] cert = Base64.decode(certAsString.getBytes(characterEncoding), Base64.DEFAULT);
  							if (cert != null)
  								{
  									ByteArrayInputStream ksInputStream = new ByteArrayInputStream(cert);
  									// With no password, the keystore instance is created but not
  									// loaded, and it is still stored below.
  									if (keystore != null && keystorePass != null) {
  										keystore.load(ksInputStream,
  									    keystorePass.toCharArray());
  								  }
  								}
                  } catch (KeyStoreException e) {
  									Log.e(LOG_TAG, e.getMessage(), e);
  								} catch (UnsupportedEncodingException e) {
  									Log.e(LOG_TAG, e.getMessage(), e);
  								} catch (CertificateException e) {
  									Log.e(LOG_TAG, e.getMessage(), e);
  								} catch (NoSuchAlgorithmException e) {
  									Log.e(LOG_TAG, e.getMessage(), e);
  								} catch (IOException e) {
  									Log.e(LOG_TAG, e.getMessage(), e);
  								}

  								// After a caught exception this stores what was reached: null if
  								// getInstance failed, or an instance that did not load.
  								this.userCredentials.setCertificateKeystore(keystore);
                 } else {
                   this.userCredentials.setCertificateKeystore(null);
                 }
               }

             }
             
             // Clearing the flag and calling notify under this monitor pairs with waitOn, so the
             // waiting caller sees the fields written above once it wakes.
             synchronized (this)
             {
            	 shouldWait  = false;
                 this.notify();
             }
             
         }

         
     }

}
