package com.sap.maf.tools.logon.core.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.util.AfariaAccessHelper;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sap.mobile.lib.clientHubSLL.ClientHubException;
import com.sap.mobile.lib.clientHubSLL.ConnectionSettings;
import com.sap.mobile.lib.clientHubSLL.UserCredentials;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This manager is responsible for configuration-specific data such as various types of provisioning, both for
 * MCIM and Afaria.
 *
 */
public class ConfigurationManager {

	private static final String AFARIA_ERROR = "Afaria library access error!";
	private static final String LOG_TAG = "CONFIGURATION_MANAGER";
	
	private ClientLogger smpLogger = null;
	
	private Context ctx = null;
	private static final int AFARIA_AUTHENTICATION_REQUIRED = 110;
	
	private static final String KEY_SERVER_URL="servername";
	private static final String KEY_SERVER_PORT="serverport";
	private static final String KEY_FARM_ID="companyid";
	private static final String KEY_SECURITY_CONFIG="securityconfig";
	private static final String KEY_VAULT_POLICY="vaultpolicy";
	private static final String KEY_USERCREATION_POLICY="usercreationpolicy";
	private static final String KEY_RESOURCEPATH="resourcepath";
	private static final String KEY_HTTPS="ishttps";
	private static final int DEFAULT_PORT = 8000;

    //removes the UTF-8 byte order mark when reading Afaria config file
    private static final String UTF8_BOM = "\uFEFF";
	
	/**
	 * This enumeration represents the type of the credentials - the various type are handled
	 * differently in MCIM
	 *
	 */
	public enum CredentialType {
		Basic,
		Certificate,
		SSOToken,
		Afaria
	}
	
	/**
	 * This method initiates the Afaria provisioning. Depending on its success, it might or might not succeed
	 * to retrieve all credentials needed for the backend connection.
	 * The method blocks until the information is provided, but for that period of time it runs in its own
	 * thread. After all data is retrieved, it sets it in the logon core context data structure
	 * @param context Current context
	 * @param lgcCtx LogonCore context to which we will copy the provisioned data
	 * 
	 * @see LogonCoreContext
	 */
	public void provisionFromAfaria(final Context context, final LogonCoreContext lgcCtx) {
		
		// A count of one lets the provisioning thread release the waiting caller exactly once.
		final CountDownLatch latch = new CountDownLatch(1);
		
		Thread aProvThread = new Thread(new Runnable() {

			@Override
			public void run() {
				provisionFromAfariaAsync(context, lgcCtx, latch);
			}
			
		});
		aProvThread.start();
		
		try {
			//the latch will wait 30 seconds for the Afaria provisioning to end and unblock us
			//after that, we'll move on
			latch.await(30,TimeUnit.SECONDS);
		}catch(InterruptedException ie) {
			writeLog(ClientLogLevel.WARNING, "Afaria provisioning was interrupted!");
		}
		
		writeLog(ClientLogLevel.INFO, "Afaria provisioning is finished!");
	}
	
	/**
	 * This method does the actual Afaria provisioning
	 * @param context Current context
	 * @param lgcCtx LogonCore context in which data will be inserted
	 * @param latch A latch which can unblock the method calling this
	 */
	private void provisionFromAfariaAsync(Context context, LogonCoreContext lgcCtx, CountDownLatch latch) {
		
		LogonCore.AfariaStatus afariaState= LogonCore.AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled;

		//check if we should use Afaria provisioning
		Boolean enableAfaria = getLogonSharedPreferenceBoolean(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USEAFARIA, true);
		
		AfariaAccessHelper afariaHelper = AfariaAccessHelper.getInstance();
		
		if (afariaHelper.isAfaria() && enableAfaria) {
			
			writeLog(ClientLogLevel.INFO, "Afaria client library is accessible.");
			
			try {
				Hashtable<String,String> afariaServerSettings = new Hashtable<String, String>();
				afariaHelper.init(context);
				
				//pointer for Afaria credentials (user, password) 
				Object credential = null;
				
				char aUser[] = null;
				char aPwd[] = null;
				
				try {
					//try to read Afaria credentials from SUP logon data
					aUser = lgcCtx.getAfariaUser();
					aPwd = lgcCtx.getAfariaPassword();
				}
				catch(LogonCoreException lce) {
					
					// aUser is cleared so that a partly filled pair from the context falls through
					// to the Afaria-supplied logon below.
					aUser = null;
					//an exception is thrown in case some data is missing from LogonCore context
					writeLog(ClientLogLevel.WARNING, "Empty Afaria credentials!");
				}
								
				// Both user and password must be non-empty. Otherwise Afaria is asked with null
				// credentials.
				if ((aUser != null) && (aPwd != null) && (aUser.length > 0) && (aPwd.length > 0)) {
					credential = afariaHelper.createAfariaCredential(String.valueOf(aUser), String.valueOf(aPwd));
				}
				else {
					//if the logon collected data isn't there, try to get the logon info from Afaria
					credential = afariaHelper.createAfariaCredential(null, null);
				}
		
				String seedFileLoc = afariaHelper.getSeedDataLocation(credential);
				
				//read the seed data file
				InputStream fileIn = null;
				
				try {
					
					fileIn = new BufferedInputStream(new FileInputStream(seedFileLoc));
					
					// Only one read() call is made, so at most 1024 bytes, or fewer if the stream
					// returns a short read, are parsed.
					byte[] inBuf = new byte[1024]; //assume that this is enough for a settings file
					fileIn.read(inBuf);
				
					String str = new String(inBuf, "UTF-8").trim();
                    if(str.startsWith(UTF8_BOM)){
                            str = str.substring(1);
                    }
					// The seed data is read as semicolon-separated key=value pairs, for example
					// "servername=host;serverport=443;ishttps=true". A value is cut at its second
					// '='. An entry such as "key=" has no value part, so it is skipped and
					// parsing goes on with the next pair.
					String temp[] = str.split(";");
					
					for(String s : temp) {
						
						if (s.indexOf("=")!=-1 && s.split("=").length > 1)
							afariaServerSettings.put(s.split("=")[0], s.split("=")[1]);
						
					}
					
				}
				catch(Exception e) {
					writeLog(ClientLogLevel.ERROR, e.getMessage());
				}
				finally {
					if (fileIn != null)
						try {
							fileIn.close();
						}
						catch(IOException ince) {
							writeLog(ClientLogLevel.WARNING, ince.getMessage());
						}
				}
		
				String serverUrl = afariaServerSettings.get(KEY_SERVER_URL);
				String serverPort = afariaServerSettings.get(KEY_SERVER_PORT);
				String farmId = afariaServerSettings.get(KEY_FARM_ID);
				String secConfig = afariaServerSettings.get(KEY_SECURITY_CONFIG);
				String vaultPolicy = afariaServerSettings.get(KEY_VAULT_POLICY);
				String userCreationPolicy = afariaServerSettings.get(KEY_USERCREATION_POLICY);
				String resourcePath = afariaServerSettings.get(KEY_RESOURCEPATH);
				String https = afariaServerSettings.get(KEY_HTTPS);

				// Data counts as valid only with a non-empty host, a port present and not "0", and
				// an ishttps entry. Other keys are optional.
				if ((serverUrl != null) && (!serverUrl.isEmpty()) &&
						(serverPort != null) && (!serverPort.equals("0")) && (https != null))
				{
					writeLog(ClientLogLevel.INFO, "Afaria returned valid credentials");
					afariaState = LogonCore.AfariaStatus.kAfariaStatusProvisionComplete;

					lgcCtx.setAfaria(true);

                    //ignore the connection relevant parameters from afaria in case we are using ClientHub and MCIM is available
                    //otherwise fall-back to configure values needed for the connections
                    if(!ClientHubAccessHelper.getInstance().isLibrary() || !ClientHub.getInstance().isAvailable()) {

                        //set the security configuration
                        if ((secConfig != null) && !secConfig.isEmpty()) {
                            lgcCtx.setSecurtityConfig(secConfig);
                            setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG, secConfig);
                        }

                        lgcCtx.setHost(serverUrl);
                        setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL, serverUrl);

                        lgcCtx.setPort(Integer.valueOf(serverPort));
                        setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT, serverPort);


                        boolean isHttps = Boolean.TRUE.toString().equalsIgnoreCase(https);
                        lgcCtx.setHttps(isHttps);
                        setLogonSharedPreferenceBoolean(context, SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS, isHttps);


                        //if company id is not set in Afaria, set it to "0"
                        if ((farmId == null) || (farmId.isEmpty()))
                            farmId = "0";

                        lgcCtx.setFarmId(farmId);
                        setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, farmId);

                        if ((resourcePath != null) && !resourcePath.isEmpty()) {
                            lgcCtx.setResourcePath(resourcePath);
                            setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX, resourcePath);
                        }

                        // A vault policy that matches no DVType name, ignoring case, leaves both
                        // the context and the stored preference unchanged.
                        if ((vaultPolicy != null) && !vaultPolicy.isEmpty()) {
                            // Convert the string vaultPolicy into a DVType.

                            for (LogonCore.DVType type : LogonCore.DVType.values()) {
                                if (vaultPolicy.equalsIgnoreCase(type.toString())) {
                                    lgcCtx.setDVType(type);
                                    setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY, vaultPolicy);
                                    break;
                                }
                            }
                        }
                        // The raw value is saved first. If it is neither manual nor certificate,
                        // ignoring case, it is overwritten with automatic, so an unrecognised
                        // policy is never left stored.
                        if ((userCreationPolicy != null) && !userCreationPolicy.isEmpty()) {

                            // Save the user creation policy to a configration file.

                            setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, userCreationPolicy);

                            // convert the string user creation policy into a UserCreationPolicy enum.
                            if (userCreationPolicy.equalsIgnoreCase(UserCreationPolicy.manual.toString()))
                                lgcCtx.setUserCreationPolicy(UserCreationPolicy.manual);
                            else if (userCreationPolicy.equalsIgnoreCase(UserCreationPolicy.certificate
                                    .toString()))
                                lgcCtx.setUserCreationPolicy(UserCreationPolicy.certificate);
                            else {
                                lgcCtx.setUserCreationPolicy(UserCreationPolicy.automatic);

                                setLogonSharedPreferenceString(context, SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,
                                        UserCreationPolicy.automatic.toString());
                            }
                        }
                    }
				}
				else {
					writeLog(ClientLogLevel.ERROR, "Afaria returned invalid credentials");
					afariaState = LogonCore.AfariaStatus.kAfariaStatusProvisionDataNotAvailable;
				}
			} catch (IllegalAccessException iae) {
				writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				
				lgcCtx.setAfaria(false);
			} catch (IllegalArgumentException iae) {
				writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				
				lgcCtx.setAfaria(false);
			} catch (InvocationTargetException ite) {
				
				Throwable cause = ite.getCause();
				// The Afaria library is reached through reflection, so its exception is matched by
				// class name. For any other cause nothing is logged, the Afaria flag is left as it
				// was, and the state stays kAfariaStatusProvisionAfariaNotInstalled.
				if (cause.getClass().getName().equals("com.sybase.afaria.SeedDataAPI$SeedDataAPIException")) {
					
					// If reading the error code fails, it stays 0 and is logged through the
					// default branch.
					int error = 0;
					try {
						error = afariaHelper.getErrorCode(cause);
					} catch (IllegalAccessException iae) {
						
						writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
						
					} catch (IllegalArgumentException iae) {
						
						writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
						
					} catch (InvocationTargetException ite1) {
						
						writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
					}
					switch (error) {
					// Error 110 means Afaria needs credentials. The context is marked so that
					// credentials count as not provided, and the state becomes
					// kAfariaStatusCredentialsNeeded.
					case AFARIA_AUTHENTICATION_REQUIRED:
						lgcCtx.getLogonState().setIsAfariaCredentialsProvided(false);
						afariaState = LogonCore.AfariaStatus.kAfariaStatusCredentialsNeeded;
						break;
					default:
						writeLog(ClientLogLevel.ERROR, "Afaria errorcode, not handled: " + error);
						break;
					}
					
					lgcCtx.setAfaria(false);
				}
			} catch (InstantiationException e) {
				writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);

				lgcCtx.setAfaria(false);
			}
		}
		else {
			writeLog(ClientLogLevel.INFO, "Afaria client library isn't accessible!");
			lgcCtx.setAfaria(false);
		}
		
		// The status is stored and set on every path, including when Afaria is disabled or
		// missing.
		setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS, afariaState.toString());
		lgcCtx.setAfariaState(afariaState);

		// This count-down is reached only when no unchecked exception escapes the code above, for
		// example a NumberFormatException from a non-numeric port at the Integer.valueOf call. If
		// one does escape, the waiting caller is released only by its 30 second timeout.
		latch.countDown();
	}
	
	/**
	 * Reads provisioned data values out of the shared preferences file.
	 * 
	 * @param ctx Current context
	 * @param lgCtx LogonCore context to fill in the Afaria data
	 */
	public void readProvisionedData(Context ctx, LogonCoreContext lgCtx) {
		// The defaults apply when a key was never stored: channel REST, https true, vault policy
		// alwayson, security config BASIC, farm id "0", port 8000 and an empty host.
		SharedPreferences preferences = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", ContextWrapper.MODE_PRIVATE); 
		String channel = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), LogonCore.Channel.REST.toString());
		boolean https = preferences.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), true);
		String vaultPolicy = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), DVType.alwayson.toString());
		String secConfig = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG.toString(), "BASIC");
		String farmId = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(), "0");
		String port = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), String.valueOf(DEFAULT_PORT));
		String url = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), "");
		String userCreationPolicy = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(),
				UserCreationPolicy.automatic.toString());
		
		// The Afaria flag is set to true whatever the stored data contains.
		lgCtx.setAfaria(true);

	    // An empty stored value, as opposed to a missing one, also falls back to BASIC.
	    if (secConfig.isEmpty()) { 
	      writeLog(ClientLogLevel.WARNING, "Afaria provisioning complete but there is no security configuration specified");
	      secConfig = "BASIC";
	      lgCtx.setSecurtityConfig(secConfig);
	    }
	    else if (secConfig.equalsIgnoreCase("X509")) {
	      writeLog(ClientLogLevel.INFO, "Using SUP Certificate with Afaria");
	      lgCtx.setSecurtityConfig(secConfig);
	    }
	    else {
	      writeLog(ClientLogLevel.INFO, "Using security config: " + secConfig);
	      lgCtx.setSecurtityConfig(secConfig);
	    }
	    
	    if ((userCreationPolicy != null) && userCreationPolicy.equalsIgnoreCase(UserCreationPolicy.manual.toString())) {
	    	lgCtx.setUserCreationPolicy(UserCreationPolicy.manual);
			writeLog(ClientLogLevel.INFO, "Using manual user creation");
	    }
	    else if ((userCreationPolicy != null) && userCreationPolicy.equalsIgnoreCase(UserCreationPolicy.certificate.toString())) {
    		writeLog(ClientLogLevel.INFO, "Using certificate");
			lgCtx.setUserCreationPolicy(UserCreationPolicy.certificate);
	    }
	    else {
			writeLog(ClientLogLevel.INFO, "Using automatic user creation");
	    	lgCtx.setUserCreationPolicy(UserCreationPolicy.automatic);
	    }
		    
        // A stored value that matches none of the four DVType names leaves the context's DVType
        // unchanged.
        if (vaultPolicy != null){
            if (vaultPolicy.equalsIgnoreCase(DVType.defaulton.toString())) {
			    lgCtx.setDVType(DVType.defaulton);
				writeLog(ClientLogLevel.INFO, "DVType " + DVType.defaulton);
            }
            else if (vaultPolicy.equalsIgnoreCase(DVType.defaultoff.toString())) {
            	lgCtx.setDVType(DVType.defaultoff);
				writeLog(ClientLogLevel.INFO, "DVType " + DVType.defaultoff);
            }
            else if (vaultPolicy.equalsIgnoreCase(DVType.alwayson.toString())) {
            	lgCtx.setDVType(DVType.alwayson);
				writeLog(ClientLogLevel.INFO, "DVType " + DVType.alwayson);
            }
            else if (vaultPolicy.equalsIgnoreCase(DVType.alwaysoff.toString())) {
            	lgCtx.setDVType(DVType.alwaysoff);
            	writeLog(ClientLogLevel.INFO, "DVType " + DVType.alwaysoff);
            }
        }
		
		lgCtx.setFarmId(farmId);
		// valueOf is case-sensitive, so the stored channel must be the exact constant name. Any
		// other value throws IllegalArgumentException, which is not caught here.
		lgCtx.setChannel(LogonCore.Channel.valueOf(channel));
		lgCtx.setHttps(https);
		try {
		  // A non-numeric stored port, for example "abc", falls back to 8000.
		  lgCtx.setPort(Integer.valueOf(port));
		} catch(NumberFormatException nfe) {
			writeLog(ClientLogLevel.ERROR, "Invalid port number!");
			lgCtx.setPort(DEFAULT_PORT);
		}
		lgCtx.setHost(url);
	}
	
	/**
	 * Internal method for easier value string setting in the shared memory.
	 * 
	 * @param context Current context
	 * @param key The key that needs to be set
	 * @param value the new value of the key
	 */
	private void setLogonSharedPreferenceString(Context context, SharedPreferenceKeys key, String value) {
		// Every helper uses the same private file name, "MAF_PREFERENCE_FILE", so reads and writes
		// see the same values. commit() writes synchronously, so each call is a separate disk
		// write.
		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", ContextWrapper.MODE_PRIVATE); 
		
		Editor pEditor = preferences.edit();
		pEditor.putString(key.toString(), value);
		pEditor.commit();
	}
	
	/**
	 * Internal method for easier boolean value setting in the shared memory.
	 * 
	 * @param context Current context
	 * @param key The key that needs to be set
	 * @param value the new value of the key
	 */
	private void setLogonSharedPreferenceBoolean(Context context, SharedPreferenceKeys key, Boolean value) {
		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", ContextWrapper.MODE_PRIVATE); 
		
		Editor pEditor = preferences.edit();
		pEditor.putBoolean(key.toString(), value);
		pEditor.commit();
	}
	
	/**
	 * This method returns boolean values for shared memory keys
	 * @param context Current context
	 * @param key The key that needs to be returned
	 * @param defValue Default value if none is found or in case of error
	 * @return The value of the key found in the shared memory
	 */
	private boolean getLogonSharedPreferenceBoolean(Context context, SharedPreferenceKeys key, Boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", ContextWrapper.MODE_PRIVATE);
		
		// defValue is unboxed, so it must not be null.
		return preferences.getBoolean(key.toString(), defValue);
	}
	
	
	public void setMCIMState(MCIMStatus state) {
		// Uses the context stored by init, so init must run before this.
		setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS, state.toString());
	}
	
	/**
	 * Returns true if both the library and the MCIM application on the device are present. Doesn't
	 * mean that the information cannot be currently retrieved - for example it maybe that the
	 * device is not unlocked yet.
	 * @param ctx Current context
	 * @return True if and only if MCIM exists AND is currently available on the device
	 */
	public boolean isMCIM(Context ctx) {
		// The library check comes first because ClientHub.getInstance() is only initialised by
		// init when the library is present.
		return ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
	}
	
	/**
	 * This method retrieves various types of provisioning information from MCIM, and will be called
	 * only if at initialization it was discovered to be on the device.
	 * @param ctx Current context
	 * @param lgcCtx Current LogonCore context
	 * @param pin MCIM PIN
	 * @throws LogonCoreException MCIM Invalid PIN
	 */
	public void provisionFromMCIM(Context ctx, LogonCoreContext lgcCtx, String pin) throws LogonCoreException {
		
		MCIMStatus mcimState = MCIMStatus.mcimNotInstalled; //assume this by default
		if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {
			// An invalid PIN is recorded in the context and the preferences before the exception
			// with code "16" is thrown.
			if (ClientHub.getInstance().validateSSOPasscode(pin) == false) {
				mcimState = MCIMStatus.mcimInvalidPin;
				
				lgcCtx.setMCIMState(mcimState);
				setMCIMState(mcimState);
				
				writeLog(ClientLogLevel.ERROR, "Invalid SSO Passcode");
				throw new LogonCoreException("16", "Invalid SSO Passcode");
			}
			
			try {
				// A failure to store the PIN is only logged, and provisioning continues.
				lgcCtx.setSSOPin(pin); //sets MCIM PIN in the context
			}
			catch(LogonCoreException lce) {
				writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());
			}

			//retrieve MCIM logon data first
			MCIMStatus dState = getMcimLogonData(ctx, lgcCtx);
			
			MCIMStatus cState = MCIMStatus.mcimNoInformation; //the credential state, assumes the worst case
			String secConf = lgcCtx.getSecurtityConfig();
			// With no security configuration, credentials are not fetched and cState stays
			// mcimNoInformation.
			if (secConf != null) {
				
				try {
				    ClientHub.getInstance().updateSecurityConfig(secConf);

				    //if security configuration retrieved successfully, then retrieve the credentials
				    cState = getMCimCredentials(ctx, lgcCtx);
    
                } catch (ClientHubException che) {
                    writeLog(ClientLogLevel.ERROR, "Error in MCIM security config update!");
                }
			}
		
			//now put results together
			if (((dState == MCIMStatus.mcimProvisionedLogonData) && (cState == MCIMStatus.mcimProvisionUnexpectedError)) || 
					((dState == MCIMStatus.mcimProvisionedLogonData) && (cState == MCIMStatus.mcimNoInformation))) { 
				mcimState = MCIMStatus.mcimProvisionedLogonData; //only logon data is downloaded
			}
			else if ((dState == MCIMStatus.mcimProvisionUnexpectedError) && (cState == MCIMStatus.mcimProvisionedCredentials)) {
				mcimState = MCIMStatus.mcimProvisionedCredentials; //only credentials are downloaded
			}
			else if ((dState == MCIMStatus.mcimProvisionedLogonData) && (cState == MCIMStatus.mcimProvisionedCredentials)) {
				mcimState = MCIMStatus.mcimProvisionComplete; //everything is fine
			}
			else if ((dState == MCIMStatus.mcimProvisionUnexpectedError) && (cState == MCIMStatus.mcimProvisionUnexpectedError)) {
				mcimState = MCIMStatus.mcimProvisionUnexpectedError; //both types of provisionings failed
			}
			else {
				mcimState = MCIMStatus.mcimNoInformation;
			}
		}
		
		// When ClientHub is absent or unavailable, mcimNotInstalled is still recorded.
		lgcCtx.setMCIMState(mcimState);
	    setMCIMState(mcimState);
	}
	
	/**
	 * This private method retrieves credentials from MCIM
	 * @param ctx Current context
	 * @return mcimNotInstalled -- MCIM is no longer present or currently unavailable<br>
	 * mcimProvisionUnexpectedError -- there where errors in credentials provisioning
	 * mcimProvisionedCredentials -- credentials provisioned successfully
	 */
	private MCIMStatus getMCimCredentials(Context ctx, LogonCoreContext lgcCtx) {
		MCIMStatus mcimState = MCIMStatus.mcimNotInstalled; //assume this by default
		if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {

			try{

				UserCredentials cred;

				cred = ClientHub.getInstance().getCredentials();
				
				String user = cred.getUsername();
				String pwd = cred.getPassword();
					
				// User and password must both be non-empty to count as provisioned credentials.
				if (((user == null) || (user.isEmpty())) || ((pwd == null) || (pwd.isEmpty()))) {
					mcimState = MCIMStatus.mcimNoInformation;
					writeLog(ClientLogLevel.ERROR, "MCIM didn't return all the needed credentials!");
				}
				else {
					mcimState = MCIMStatus.mcimProvisionedCredentials;
					// Credential types other than Basic and Afaria still report
					// mcimProvisionedCredentials, but nothing is copied into the context.
					if (CredentialType.Basic.toString().equals(cred.getCredentialType())) {
						lgcCtx.setBackendUser(cred.getUsername());
						lgcCtx.setBackendPassword(cred.getPassword());
					}
					else if (CredentialType.Afaria.toString().equals(cred.getCredentialType())) {
						lgcCtx.setAfariaUser(cred.getUsername().toCharArray());
						lgcCtx.setAfariaPassword(cred.getPassword().toCharArray());
						lgcCtx.getLogonState().setIsAfariaCredentialsProvided(true);
					}
				}
			}
			catch (ClientHubException che) {
				//errors in credentials provisioning
				mcimState = MCIMStatus.mcimProvisionUnexpectedError;
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + che.getErrorCode());
			}
			
			catch (LogonCoreException lce) {
				// The state was already set to mcimProvisionedCredentials before the setter threw,
				// and that is what gets returned.
				writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());
			}
		} 
		return mcimState;
	}
	
	/**
	 * This private method retrieves logon-related data from MCIM
	 * @param ctx Current context
	 * @return 	mcimNotInstalled -- MCIM is no longer present or currently unavailable
	 * mcimNoInformation -- information isn't downloaded
	 * mcimProvisionUnexpectedError -- there where errors in provisioning
	 * mcimProvisionedLogonData -- data provisioned successfully
	 */
	private MCIMStatus getMcimLogonData(Context ctx, LogonCoreContext lgcCtx) {
		MCIMStatus mcimState = MCIMStatus.mcimNotInstalled; //assume this by default
		if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {
			try{
				
				ConnectionSettings connSettings;
				connSettings = ClientHub.getInstance().getConnectionSettings();
				
				String serverUrl = connSettings.getHost();
				String serverPort = connSettings.getPort();
				String farmId = connSettings.getFarmId();
				String domain = connSettings.getDomain();
				String urlSufix = connSettings.getRelayServerURLsuffix();
				boolean isHttps = connSettings.getIsHttps();
				String secConfig = connSettings.getSecurityConfig();
				String userCreationPolicy = ClientHub.getInstance().getUserCreationPolicy();
				
				// Domain and URL suffix are not required. The security config may be empty, but it
				// may not be null.
				if (((serverUrl == null) || (serverUrl.isEmpty())) || ((serverPort == null) || (serverPort.isEmpty())) ||
						((farmId == null) || (farmId.isEmpty())) || ((secConfig == null)) || 
						((userCreationPolicy == null) || (userCreationPolicy.isEmpty()))) {
					mcimState = MCIMStatus.mcimNoInformation;
					writeLog(ClientLogLevel.DEBUG, "MCIM didn't return all the needed logon data!");
				}
				else { // All information is there, retrieved successfully

					writeLog(ClientLogLevel.INFO, "Successfull MCIM provisioning!");

					mcimState = MCIMStatus.mcimProvisionedLogonData;

					// For a registered app the MCIM values are not applied, yet the result still
					// reports mcimProvisionedLogonData.
					if (!lgcCtx.isRegistered()){ 
						
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL, serverUrl);
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT, serverPort);
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, farmId);
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN, domain);
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX, urlSufix);
						setLogonSharedPreferenceBoolean(ctx, SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS, isHttps);
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG, secConfig);
						setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, userCreationPolicy);
						
						lgcCtx.setHost(serverUrl);
						lgcCtx.setPort(Integer.valueOf(serverPort));
						lgcCtx.setFarmId(farmId);
						lgcCtx.setDomain(domain);
						lgcCtx.setResourcePath(urlSufix);
						lgcCtx.setHttps(isHttps);
						lgcCtx.setSecurtityConfig(secConfig);
						try {
							// valueOf needs the exact constant name, unlike the case-insensitive
							// match in the Afaria path. Any other value falls back to automatic.
							lgcCtx.setUserCreationPolicy(UserCreationPolicy.valueOf(userCreationPolicy));
						}
						catch(IllegalArgumentException iae) {
							writeLog(ClientLogLevel.ERROR, iae.getLocalizedMessage() + ", falling back to automatic user creation.");

							userCreationPolicy = UserCreationPolicy.automatic.toString();

							setLogonSharedPreferenceString(ctx, SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,
									userCreationPolicy);

							lgcCtx.setUserCreationPolicy(UserCreationPolicy.valueOf(userCreationPolicy));
						}
					}
				}
			}
			
			catch (ClientHubException che) {
				//errors in dowloading connection data
				mcimState = MCIMStatus.mcimProvisionUnexpectedError;
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + che.getErrorCode());
			} 
		}
		// This state is recorded here and is then overwritten by the combined state in
		// provisionFromMCIM.
		lgcCtx.setMCIMState(mcimState);
	    setMCIMState(mcimState);
	    return mcimState;
	}

	/**
	 * This method sets the authentication credentials in MCIM, triggered typically by the user asking for it. 
	 * @param ctx Current context
	 * @param lgcCtx Current LogonCore context
	 * @param cType The type of the credentials being updated
	 * @return True if the credentials could be updated, false otherwise
	 */
	public boolean updateMCIM(Context ctx, LogonCoreContext lgcCtx, CredentialType cType) {

		boolean retVal = false;
		
		if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {
			try { 
				
				if (ClientHub.getInstance().isAvailable()) {
					String pin = lgcCtx.getSSOPin();
					
					// A PIN that fails validation returns false without logging.
					if (ClientHub.getInstance().validateSSOPasscode(pin)) {
						ClientHub.getInstance().updateSecurityConfig(lgcCtx.getSecurtityConfig());
						UserCredentials cred = new UserCredentials(); 
						boolean updated = false;
						// Only Basic and a complete Afaria pair set updated. Certificate and SSO
						// token are sent, but they leave the MCIM state unchanged.
						switch (cType) {
						case Basic:
							String uName = lgcCtx.getBackendUser();
							String pwd = lgcCtx.getBackendPassword();
							cred.setUsername(uName); 
							cred.setPassword(pwd);
							updated = true;
							break;
						case Certificate:
							String cert = lgcCtx.getCertificate();
							cred.setCertificate(cert); 
							break;
						case SSOToken:
							String ssoToken = lgcCtx.getSsoToken();
							cred.setSSOToken(ssoToken);
							break;
						case Afaria:
							char uNameArr[] = lgcCtx.getAfariaUser();
							char pwdArr[] = lgcCtx.getAfariaPassword();
							
				
							if ((uNameArr != null) && (uNameArr.length > 0) && (pwdArr != null) && (pwdArr.length > 0)) {
								String aUname = String.valueOf(uNameArr);
								String aPass = String.valueOf(pwdArr);
								cred.setUsername(aUname); 
								cred.setPassword(aPass);
								updated = true;
							}
							break;
						default:
							writeLog(ClientLogLevel.WARNING, "Enum not handled in switch: " + cType);
							break;
								
						}

						// setCredentials is called for every type, even when the Afaria arrays
						// were empty and only the type is set.
						cred.setCredentialType(cType.toString());
						ClientHub.getInstance().setCredentials(cred);
						if (updated) {
							MCIMStatus mcimState = lgcCtx.getMCIMState();
							//check if there is now full logon information and credentials, and if not
							//adjust the MCIM state data (to be also set in the logonCore context)
							switch (mcimState) {
							case mcimProvisionedLogonData:
								mcimState = MCIMStatus.mcimProvisionComplete;
								lgcCtx.setMCIMState(mcimState);
								break;
							case mcimNoInformation:
							case mcimProvisionUnexpectedError:
								mcimState = MCIMStatus.mcimProvisionedCredentials;
								lgcCtx.setMCIMState(mcimState);
								break;
							default:
								break;
							}
							setMCIMState(mcimState);
						}
						// true means ClientHub accepted the call, not that the MCIM state changed.
						retVal = true;
					}
				}

			} catch (ClientHubException che) {
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + che.getErrorCode());
			}
			catch (LogonCoreException lce) {
				writeLog(ClientLogLevel.ERROR, "Credentials couldn't be updated in MCIM! " + lce.getErrorCode());
			}
		}		
		return retVal;
	}

	/**
	 * Initializes the configuration manager
	 * @param ctx Current context
	 * @param fpAppId Application id
	 */
	public void init(Context ctx, String fpAppId) {
		this.ctx = ctx;
		
		// The logger must exist before writeLog is used with supportability enabled.
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");

		writeLog(ClientLogLevel.DEBUG, "Configuration manager initialized with SMP logger.");
		
		//MCIM initialization
		if (ClientHubAccessHelper.getInstance().isLibrary()) {
		  // ClientHub is initialised only when its library is present. Every later getInstance
		  // call is guarded by the same check.
		  ClientHub.initInstance(fpAppId, ctx);
		}
	}
	
	/**
	 * Log method for the LogonCore.
	 * @param loglevel The log level of msg
	 * @param msg The message to be logged
	 */
	private void writeLog(ClientLogLevel loglevel, String msg) {
		
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			
			// Without supportability, every message goes through MAFLogger.e whatever its level.
			MAFLogger.e(LOG_TAG, msg);
			
		}
		else {
			smpLogger.log(loglevel, msg);
		}
	}
	
}
