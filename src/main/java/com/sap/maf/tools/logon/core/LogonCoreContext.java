package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.reg.AppSettings.SERVICE_REGISTRATION_VERSION;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_INPUT_FORMAT;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_VERSION;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Context class that contains information about the data that is being entered during the logon
 * flow. Has a reference to the {@link LogonState} of the current flow and stores information that
 * is relevant for the current application flow
 * 
 */
public class LogonCoreContext {
	private final static String LOG_TAG = "LOGONCORECONTEXT";

	private final static String EMPTY = "";
	
	private final static String SLASH = "/";

	// This variable defines for which device variant the user is doing the registration
	private DVType dvType;

	private char[] backendUser;
	private char[] backendPassword;
	private char[] appEndPointUrl;
	private String host;
	private Integer port;
	private String resourcePath;
	private boolean isPersisted;
	private boolean isHttps;
	private String domain;
	private String gatewayClient;
	private LogonCore.UserCreationPolicy userCreationPolicy;
	private String farmId;
	private char[] certificate;
	private String ssoToken;
	private String securtityConfig;
	private String supUserName;
	private String supPassword;
	private char[] connId;
	/*
	 * Contains the Logon channel used for SSO
	 */
	private Channel channel;
	private String lastDVException;
	private char[] afariaUser;
	private char[] afariaPassword;
	private char[] mcimPin;
	private int vaultTimeout;
	private LogonState lState;
	private Map<String,String> confPropMap;

	private String otp;

	private String pingpath;

	private HashMap<String, HashMap<String, String>> settingsMetadata;
	/*
	 * Contains the logon provider parameters
	 */
	private Map<Object, Object> provParameters;
	
	private final ClientLogger smpLogger;

    /** Defines the different settings versions for registration **/
	private SETTINGS_VERSION registrationServiceVersion = SETTINGS_VERSION.VERSION_DEFAULT;
	
	/** Defines the version of the registration service call to use.**/
	private SERVICE_REGISTRATION_VERSION serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.DEFAULT;
	/**
	 * Enum to specify the settings input format that will be used to read the settings during
	 * registration.
	 * 
	 */
	private SETTINGS_INPUT_FORMAT settingsFormat;

	/**
	 * default constructor
	 */
	public LogonCoreContext() {
		this(null);
	}
	/**
	 * Constructor with logger
	 * @param smpLogger SMP logger instance
	 */
	public LogonCoreContext(ClientLogger smpLogger) {
		this.smpLogger = smpLogger;
		// Every delegate below reads lState, so it must be non-null; setLogonState(null) would
		// break them.
		lState = new LogonState();
	}
	
	/**
	 * 
	 * @return The Provisioning Parameters for the current context
	 */
	public Map<Object,Object> getProvParameters() {
		
		Map<Object, Object> retVal = null;
		
		if (provParameters != null) {
			retVal = provParameters;
		} else if (LogonCore.getInstance().isStoreAvailable()) {
			try {
				byte[] stored = LogonCore.getInstance().getByteObjectFromStore("VK_PROVIDER_PARAMETERS");
				// An empty blob is skipped here; mapFromBytes would also return null for it, since
				// the stream header read fails.
				if (stored != null && stored.length > 0) {
					retVal = mapFromBytes(stored);
				}
			} catch (LogonCoreException e) {
				e.printStackTrace();
			}
		}
	
		return retVal;
	}
	
	
	/**
	 * 
	 * @return The Provisioning Parameters for the current context as byte array
	 */
	public byte[] getProvParametersAsBytes() {
		
		byte[] retVal = null;
		
		if (provParameters != null) {
			retVal = mapToBytes(provParameters);
		} else if (LogonCore.getInstance().isStoreAvailable()) {
			try {
				
				// A stored null means nothing was saved; the bytes are returned exactly as stored,
				// without checking that they deserialize.
				if (LogonCore.getInstance().getByteObjectFromStore("VK_PROVIDER_PARAMETERS") != null) {
				retVal = LogonCore.getInstance().getByteObjectFromStore("VK_PROVIDER_PARAMETERS");
				}
			} catch (LogonCoreException e) {
				e.printStackTrace();
			}
		}
	
		return retVal;
	}
	
	/**
	 * Set the Provisioning Parameters for the current context
	 * @param provParameters to set
	 */
	public void setProvParameters(Map<Object,Object>provParameters) {
		
		// With the store available, the map goes only to the store and the field is left
		// unchanged. The field is set only when the store is unavailable or the write throws.
		if (LogonCore.getInstance().isStoreAvailable()) {
			try {
				LogonCore.getInstance().addObjectToStore("VK_PROVIDER_PARAMETERS", mapToBytes(provParameters));
			} catch (LogonCoreException e) {
				this.provParameters = provParameters;
			}
		} else {
			this.provParameters = provParameters;
		}
	}
	
	/**
	 * Helper method to write a Map object to byte array
	 * @param Map object to write
	 * @return byte array containing the map object, if error occurs a null object is returned
	 */
	public static byte[] mapToBytes(Map<Object, Object> map) {
	  byte[] bytes = null;
	  ByteArrayOutputStream byteOut = null;
	  ObjectOutputStream objOut = null;
	  try {
	    byteOut = new ByteArrayOutputStream();
	    objOut = new ObjectOutputStream(byteOut);
	    objOut.writeObject(map);
	    // ObjectOutputStream buffers internally, so without this flush toByteArray could miss the
	    // end of the serialized map.
	    objOut.flush();
	    // Returns null on any IOException, including one from a non-serializable entry in the map,
	    // so callers must handle a null result.
	    bytes = byteOut.toByteArray();
	  } catch (IOException e) {
	    e.printStackTrace();
	  } finally {
	    try {
	      if (objOut != null)
	        objOut.close();
	      if (byteOut != null)
	        byteOut.close();
	    } catch (IOException ex) {
	      MAFLogger.w(LOG_TAG, ex.getMessage(), ex);
	    }
	  }
	  return bytes;
	}
	
	/**
	 * Helper method to read a Map object from byte array
	 * @param byte array containing a map object
	 * @return a map object read from bytes array, in case of error a null object is returned
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> mapFromBytes(byte[] bytes) {
	  Map<Object, Object> map = null;
	  ByteArrayInputStream byteIn = null;
	  ObjectInputStream objIn = null;
	  try {
	    byteIn = new ByteArrayInputStream(bytes);
	    objIn = new ObjectInputStream(byteIn);
	    // The unchecked cast is not verified here. A stored object that is not a Map fails with
	    // ClassCastException, which is not caught, unlike the I/O and class-lookup errors that
	    // yield null. A null array fails in the ByteArrayInputStream constructor.
	    map = (Map<Object, Object>) objIn.readObject();
	  } catch (StreamCorruptedException e) {
	    e.printStackTrace();
	  } catch (IOException e) {
	    e.printStackTrace();
	  } catch (ClassNotFoundException e) {
	    e.printStackTrace();
	  } finally {
	    try {
	      if (byteIn != null)
	        byteIn.close();
	      if (objIn != null)
	        objIn.close();
	    } catch (IOException ex) {
	    }
	  }
	  return map;
	}


	/**
	 * 
	 * @return The Connection ID for the current device variant and application
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public String getConnId() throws LogonCoreException {

		String retVal = null;

		// The in-memory value wins over the store. The setter writes to only one of them, so the
		// field is set only while the store is unavailable.
		if (connId != null) {
			retVal = String.valueOf(connId);
		} else if (LogonCore.getInstance().isStoreAvailable()) {
			if (LogonCore.getInstance().getObjectFromStore("VK_CONNECTION_ID") != null) {
				retVal = LogonCore.getInstance()
						.getObjectFromStore("VK_CONNECTION_ID");
			}

		}

		return retVal;
	}

	/**
	 * Set the Connection ID for the current context
	 * 
	 * @param Connection
	 *            ID to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setConnId(String connId) throws LogonCoreException {

		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_CONNECTION_ID", connId);
		} else {
			// connId must be non-null on this path; toCharArray would throw on null.
			this.connId = connId.toCharArray();
		}
	}

	/**
	 * 
	 * @return The Application Id for the Application
	 */
	public String getAppId() {
		return this.lState.getAppId();
	}

	/**
	 * Set the Application Id for the current context
	 * 
	 * @param appId
	 *            to set
	 */
	public void setAppId(String appId) {
		this.lState.setAppId(appId);
	}


	/**
	 * 
	 * @return The Application endpoint url for the current device variant and application
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public String getAppEndPointUrl() throws LogonCoreException {

		String retVal = null;

		if (appEndPointUrl != null) {
			retVal = String.valueOf(appEndPointUrl);
		} else if (LogonCore.getInstance().isStoreAvailable()) {
			if (LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_URL") != null) {
				retVal = LogonCore.getInstance().getObjectFromStore(
						"VK_ENDPOINT_URL");
			}

		}

		return retVal;
	}

	/**
	 * Set the Application endpoint url for the current context
	 * 
	 * @param appEndPointUrl
	 *            to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setAppEndPointUrl(String appEndPointUrl) throws LogonCoreException {
		
		/* Validate if appendpointurl has a value */
		if(appEndPointUrl == null) {
			String msg = "AppendpointURL must not be null.";
			// Messages go to MAFLogger when supportability is off, and to smpLogger only when it
			// is on and a logger was given. Otherwise they are dropped.
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG, msg);
			} else if (smpLogger != null) {
				smpLogger.logWarning(msg);
			}
			
			return;
		}
		
		/* Remove trailing '/' from appendpointurl */
		if(appEndPointUrl.endsWith(SLASH)) {
			appEndPointUrl = appEndPointUrl.substring(0,appEndPointUrl.length()-1);
		}
		
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_ENDPOINT_URL", appEndPointUrl);
		} else {
			this.appEndPointUrl = appEndPointUrl.toCharArray();
		}
	}

	/**
	 * @return if the current logon flow is registered
	 */
	public boolean isRegistered() {
		return this.lState.isRegistered();
	}

	/**
	 * Set the flow status in the logon state to the parameter
	 * 
	 * @param isRegistered
	 */
	public void setRegistered(boolean isRegistered) {
		this.lState.setRegistered(isRegistered);
	}

	/**
	 * @return The status of the SecureStore service
	 */
	public boolean isSecureStoreOpen() {
		return this.lState.isSecureStoreOpen();
	}

	/**
	 * Set the status of the SecureStore in the logon state to the parameter
	 * 
	 * @param isSecureStoreOpen
	 */
	public void setSecureStoreOpen(boolean isSecureStoreOpen) {
		this.lState.setSecureStoreOpen(isSecureStoreOpen);
	}

	/**
	 * @return The Host value for the current context
	 */
	public String getHost() {

		String retVal = null;

		try {

			// Unlike the credential getters, this reads the store first and falls back to the
			// field. It needs the store open, not just available. The setter writes only the
			// field.
			if (LogonCore.getInstance().isStoreOpen()) {
				retVal = LogonCore.getInstance().getObjectFromStore("VK_HOST_NAME");
			}

		} catch (LogonCoreException ex) {
			String msg = "Error getting host from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		if (retVal == null) {
			retVal = this.host;
		}

		return retVal;
	}

	/**
	 * Sets the Host data
	 * 
	 * @param Host
	 *            value to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return The Port value for the current context
	 */
	public Integer getPort() {

		Integer retVal = null;

		try {

			if (LogonCore.getInstance().isStoreOpen()) {
				String portStr = LogonCore.getInstance().getObjectFromStore("VK_HOST_PORT");

				// An empty stored string counts as absent. Any other non-numeric value makes
				// Integer.valueOf throw NumberFormatException, which the catch below does not
				// handle.
				if (portStr != null && portStr.length() > 0) {
					retVal = Integer.valueOf(portStr);
				}
			}

		} catch (LogonCoreException ex) {
			String msg = "Error getting port from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		if (retVal == null) {
			retVal = this.port;
		}

		return retVal;
	}

	/**
	 * Sets the Port data
	 * 
	 * @param Port
	 *            value to set
	 */
	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * @return The Resource Path for the current context
	 */
	public String getResourcePath() {

		String retVal = null;

		try {

			if (LogonCore.getInstance().isStoreOpen()) {
				retVal = LogonCore.getInstance().getObjectFromStore("VK_RESOURCEPATH");
			}

		} catch (LogonCoreException ex) {
			String msg = "Error getting resource path from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		if (retVal == null) {
			// Once registered and persisted, a missing store entry yields "" instead of the field,
			// so a stale in-memory path is not used.
			if (isRegistered() && isPersisted()) {
				retVal = EMPTY;
			} else {
				retVal = this.resourcePath;
			}
		}

        // Remove trailing '/' from the resource path
        if (retVal != null && retVal.endsWith(SLASH)) {
            retVal = retVal.substring(0, retVal.length() - 1);
        }
		
		return retVal;
	}

	/**
	 * Sets the Resource Path data
	 * 
	 * @param Resource
	 *            Path value to set
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * @return The value saying if the connection is secured (HTTPS) or not (HTTP)
	 */
	public boolean isHttps() {

		// The field is only the default. Any stored value overrides it, and Boolean.valueOf treats
		// everything except "true" (ignoring case) as false.
		boolean retVal = this.isHttps;

		try {

			if (LogonCore.getInstance().isStoreOpen()) {
				String strValue = LogonCore.getInstance().getObjectFromStore("VK_ISHTTPS");
				if (strValue != null) {
					retVal = Boolean.valueOf(strValue);
				}
			}

		} catch (LogonCoreException ex) {

			String msg = "Error getting HTTP/HTTPS flag from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		return retVal;
	}

	/**
	 * Sets the protocol flag (HTTP/HTTPS)
	 * 
	 * @param HTTP
	 *            /HTTPS flag to set
	 */
	public void setHttps(boolean isHttps) {
		this.isHttps = isHttps;
	}

	/**
	 * @return The Farm ID for the current context
	 */
	public String getFarmId() {

		String retVal = null;

		try {

			if (LogonCore.getInstance().isStoreOpen()) {
				retVal = LogonCore.getInstance().getObjectFromStore("VK_FARMID");
			}

		} catch (LogonCoreException ex) {
			String msg = "Error getting farm ID from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		if (retVal == null) {
			// Same rule as the resource path: a registered, persisted context with no stored farm
			// ID reports "" rather than the field.
			if (isRegistered() && isPersisted()) {
				retVal = EMPTY;
			} else {
				retVal = this.farmId;
			}
		}

		return retVal;
	}

	/**
	 * Sets the Farm ID data
	 * 
	 * @param Farm
	 *            ID value to set
	 */
	public void setFarmId(String farmId) {
		this.farmId = farmId;
	}

	public String getSecurtityConfig() {

		String retVal = null;

		try {

			if (LogonCore.getInstance().isStoreOpen()) {
				retVal = LogonCore.getInstance().getObjectFromStore("VK_SEC_CONFIG");
			}

		} catch (LogonCoreException ex) {

			String msg = "Error getting security config from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		if (retVal == null) {
			retVal = this.securtityConfig;
		}

		return retVal;
	}

	public void setSecurtityConfig(String securtityConfig) {
		this.securtityConfig = securtityConfig;
	}

	/**
	 * Get the DV type that the user choose during registration
	 * 
	 * @return The chosen DV Type
	 */
	public DVType getDVType() {
		return dvType;
	}

	/**
	 * Sets the {@link DVType} of the device and persists it.
	 * 
	 * @param dvType
	 */
	public void setDVType(DVType dvType) {

		// persistDV takes no argument, so the new value must be assigned before the call.
		this.dvType = dvType;

		LogonCore.getInstance().persistDV();
	}

	/**
	 * 
	 * @return The backend user for the current context
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public String getBackendUser() throws LogonCoreException {

		String retVal = null;

		if (backendUser != null) {
			retVal = String.valueOf(backendUser);
		} else if (LogonCore.getInstance().isStoreAvailable()
				&& LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_USER") != null) {
			retVal = LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_USER");
		}

		// Never returns null; an absent user is reported as "".
		if (retVal == null) {
			retVal = EMPTY;
		}

		return retVal;
	}

	/**
	 * Set the backend user for the current context
	 * 
	 * @param backend
	 *            user to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setBackendUser(String backendUser) throws LogonCoreException {

		// With the store available, null is passed through to the store. Without it, a null
		// argument leaves the earlier in-memory user in place.
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_ENDPOINT_USER", backendUser);
		} else if (backendUser != null) {
			this.backendUser = backendUser.toCharArray();
		}
	}

	/**
	 * 
	 * @return The backend password for the current context
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public String getBackendPassword() throws LogonCoreException {

		String retVal = null;

		if (backendPassword != null) {
			retVal = String.valueOf(backendPassword);
		} else if (LogonCore.getInstance().isStoreAvailable()
				&& LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_PASSWORD") != null) {
			retVal = LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_PASSWORD");
		}

		// Never returns null; an absent password is reported as "".
		if (retVal == null) {
			retVal = EMPTY;
		}

		return retVal;
	}

	/**
	 * Set the backend password for the current context
	 * 
	 * @param backend
	 *            password to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setBackendPassword(String backendPassword) throws LogonCoreException {

		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_ENDPOINT_PASSWORD", backendPassword);
		} else if (backendPassword != null) {
			this.backendPassword = backendPassword.toCharArray();
		}
	}

	/**
	 * The chars are overwritten before the reference is dropped, so the secret does not stay in
	 * the array. Only the in-memory copy is cleared; the store is not touched.
	 */
	private void clearBackendPassword() {
		if (backendPassword != null) {
			Arrays.fill(backendPassword, ' ');
		}
		backendPassword = null;
	}

	/**
	 * Clears the application endpoint url of the current context
	 */
	private void clearBackendURL() {
		if (appEndPointUrl != null) {
			Arrays.fill(appEndPointUrl, ' ');
		}
		appEndPointUrl = null;
	}

	/**
	 * Clears all the user information of the current context
	 */
	private void clearBackendUser() {
		if (backendUser != null) {
			Arrays.fill(backendUser, ' ');
		}
		backendUser = null;
	}

	/**
	 * Clears the Connection ID of the current context
	 */
	private void clearConnectionId() {
		if (connId != null) {
			Arrays.fill(connId, ' ');
		}
		connId = null;
	}

	/**
	 * Clears all the sensitive data from the object, set the references to null
	 */
	public void clearSensitiveData() {
		this.clearBackendPassword();
		this.clearBackendURL();
		this.clearBackendUser();
		this.clearAfariaUser();
		this.clearAfariaPassword();
		this.clearConnectionId();
		this.clearCertificate();
		this.clearSSOPin();
	}

	private void clearAfariaPassword() {
		if (afariaPassword != null) {
			Arrays.fill(afariaPassword, ' ');
		}
		afariaPassword = null;
	}

	private void clearAfariaUser() {
		if (afariaUser != null) {
			Arrays.fill(afariaUser, ' ');
		}
		afariaUser = null;
	}

	private void clearSSOPin() {
		if (mcimPin != null) {
			Arrays.fill(mcimPin, ' ');
		}
		mcimPin = null;
	}

	public String getSupUserName() {
		return supUserName;
	}

	public void setSupUserName(String supUserName) {
		this.supUserName = supUserName;
	}

	public String getSupPassword() {
		return supPassword;
	}

	public void setSupPassword(String supPassword) {
		this.supPassword = supPassword;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public boolean isAfaria() {
		return this.lState.isAfaria();
	}

	public void setAfaria(boolean isAfaria) {
		this.lState.setAfaria(isAfaria);
	}

	public boolean isMCIM() {
		return this.lState.isMCIM();
	}

	@Deprecated
	public void setMCIM(boolean isMCIM) {
		this.lState.setMCIM(isMCIM);
	}

	public AfariaStatus getAfariaState() {
		return this.lState.getAfariaState();
	}

	public void setAfariaState(AfariaStatus afariaState) {
		this.lState.setAfariaState(afariaState);
	}

	public MCIMStatus getMCIMState() {
		return this.lState.getMcimState();
	}

	public void setMCIMState(MCIMStatus mcimState) {
		this.lState.setMcimState(mcimState);
	}

	public UserCreationPolicy getUserCreationPolicy() {
		return this.userCreationPolicy;
	}

	public void setUserCreationPolicy(UserCreationPolicy userCreationPolicy) {
		this.userCreationPolicy = userCreationPolicy;
	}

	public LogonState getLogonState() {
		return lState;
	}

	public void setLogonState(LogonState lState) {
		// Replaces the state object, so appId, the registered flag and the Afaria and MCIM states
		// all come from the new instance afterwards.
		this.lState = lState;
	}

	public void setConfPropMap(HashMap<String, String> configPropertyMap) {
		// Keeps the caller's map by reference, so later changes to that map are visible here.
		confPropMap = configPropertyMap;
	}

	public Map<String, String> getConfPropMap() {
		return confPropMap;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getGatewayClient() {

		String retVal = null;

		try {

			if (LogonCore.getInstance().isStoreOpen()) {
				retVal = LogonCore.getInstance().getObjectFromStore("VK_GATEWAYCLIENT");
			}

		} catch (LogonCoreException ex) {
			String msg = "Error getting gateway client from logon core";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, ex);
			} else if (smpLogger != null) {
				smpLogger.logError(msg, ex);
			}
		}

		if (retVal == null) {
			retVal = this.gatewayClient;
		}

		return retVal;
	}

	public void setGatewayClient(String gatewayClient) {
		this.gatewayClient = gatewayClient;
	}

	/**
	 * Unlike getBackendUser, this returns null when no certificate is held.
	 */
	public String getCertificate() throws LogonCoreException {

		String retVal = null;

		if (certificate != null) {
			retVal = String.valueOf(certificate);
		} else if (LogonCore.getInstance().isStoreAvailable()
				&& LogonCore.getInstance().getObjectFromStore("VK_CERTIFICATE") != null) {
			retVal = LogonCore.getInstance().getObjectFromStore("VK_CERTIFICATE");
		}

		return retVal;
	}

	/**
	 * Set the certificate for the current context
	 * 
	 * @param certificate
	 *            to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setCertificate(String certificate) throws LogonCoreException {
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_CERTIFICATE", certificate);
		} else {
			// certificate must be non-null when the store is unavailable.
			this.certificate = certificate.toCharArray();
		}
	}

	/**
	 * Clears the certificate data
	 */
	private void clearCertificate() {
		if (certificate != null) {
			Arrays.fill(certificate, ' ');
		}
		certificate = null;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public String getSSOPin() throws LogonCoreException {

		String retVal = null;

		if (mcimPin != null) {
			retVal = String.valueOf(mcimPin);
		} else if (LogonCore.getInstance().isStoreAvailable()
				&& LogonCore.getInstance().getObjectFromStore("VK_MCIM_PASSOCDE") != null) {
			retVal = LogonCore.getInstance().getObjectFromStore("VK_MCIM_PASSOCDE");
		}

		return retVal;
	}

	/**
	 * Set the Pin of the MCIM for the current context
	 * 
	 * @param pin
	 *            to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setSSOPin(String pin) throws LogonCoreException {
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_MCIM_PASSOCDE", pin);
		} else {
			// pin must be non-null when the store is unavailable.
			mcimPin = pin.toCharArray();
		}
	}

	public int getVaultTimeout() {
		return vaultTimeout;
	}

	public void setVaultTimeout(int vaultTimeout) {

		// The field is always updated. The store write is attempted without checking availability,
		// and a failure is only logged, so the two can differ.
		this.vaultTimeout = vaultTimeout;

		try {
			// Saved in the vault only if it is open
			LogonCore.getInstance().addObjectToStore("VK_TIMEOUT", String.valueOf(vaultTimeout));
		} catch (LogonCoreException e) {
			String msg = "Datavault is locked, timeout was not saved";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg);
			} else if (smpLogger != null) {
				smpLogger.logError(msg);
			}
		}

	}

	public boolean isVaultTimeoutWritable() {
		// Depends only on LogonCore policy, not on this context's stored timeout.
		return LogonCore.getInstance().isPolicyWritable();
	}

	/**
	 * Return the last exception thrown by the Datavault
	 * 
	 * @return last saved exception
	 */
	public String getLastException() {
		return lastDVException;
	}

	/**
	 * Set the last exception thrown by the Datavault
	 * 
	 * @param exception
	 *            to set
	 */
	public void setLastException(String lastDVException) {
		this.lastDVException = lastDVException;
	}

	/**
	 * Is the connection persisted to the backend
	 * 
	 * @return the state of the connection in the backend
	 */
	public boolean isPersisted() {
		return isPersisted;
	}

	/**
	 * Sets the persisted status of the connection vs the backend
	 * 
	 * @param isPersisted
	 *            to set
	 */
	public void setPersisted(boolean isPersisted) {
		this.isPersisted = isPersisted;
	}

	/**
	 * 
	 * @return The Afaria user for the current context
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public char[] getAfariaUser() throws LogonCoreException {
		char[] retVal = null;
		if (this.afariaUser != null) {
			// This returns the internal array itself, not a copy. Changes by the caller change the
			// context, and clearSensitiveData blanks the array the caller holds.
			retVal = this.afariaUser;
		} else if (LogonCore.getInstance().isStoreAvailable()
				&& LogonCore.getInstance().getObjectFromStore("VK_AFARIA_USER") != null) {
			String userTmp = LogonCore.getInstance().getObjectFromStore("VK_AFARIA_USER");
			retVal = userTmp.toCharArray();
		}
		return retVal;
	}

	/**
	 * Set the Afaria user for the current context
	 * 
	 * @param afaria
	 *            user to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setAfariaUser(char[] afariaUser) throws LogonCoreException {
		// A null argument always goes to the field, which clears the in-memory user even when the
		// store is available. A non-null one is stored as a String.
		if (LogonCore.getInstance().isStoreAvailable() && afariaUser != null) {
			LogonCore.getInstance().addObjectToStore("VK_AFARIA_USER", String.valueOf(afariaUser));
		} else {
			this.afariaUser = afariaUser;
		}
	}

	/**
	 * 
	 * @return The Afaria password for the current context
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public char[] getAfariaPassword() throws LogonCoreException {
		char[] retVal = null;
		if (this.afariaPassword != null) {
			retVal = this.afariaPassword;
		} else if (LogonCore.getInstance().isStoreAvailable()
				&& LogonCore.getInstance().getObjectFromStore("VK_AFARIA_PASSWORD") != null) {
			String passTmp = LogonCore.getInstance().getObjectFromStore(
					"VK_AFARIA_PASSWORD");
			retVal = passTmp.toCharArray();
		}
		return retVal;
	}

	/**
	 * Set the Afaria password for the current context
	 * 
	 * @param afaria
	 *            password to set
	 * @throws LogonCoreException
	 *             in case of exception
	 */
	public void setAfariaPassword(char[] afariaPassword) throws LogonCoreException {
		// Same rule as setAfariaUser: null clears only the field, and a non-null password is
		// written to the store as a String.
		if (LogonCore.getInstance().isStoreAvailable() && afariaPassword != null) {
			LogonCore.getInstance().addObjectToStore("VK_AFARIA_PASSWORD",
					String.valueOf(afariaPassword));
		} else {
			this.afariaPassword = afariaPassword;
		}
	}
	
	@Deprecated
	public void setChallengeCode(String otp) {
		this.otp = otp;
	}
	
	/**
	 * Returns the challenge code.
	 */
	@Deprecated	
	public String getChallengeCode() {
		return this.otp;
	}
	
	public String getPingpath() {
		return pingpath;
	}

	public void setPingpath(String pingpath) {
		this.pingpath = pingpath;
	}

	public HashMap<String, HashMap<String, String>> getSettingsMetadata() {
		return settingsMetadata;
	}

	public void setSettingsMetadata(HashMap<String, HashMap<String, String>> metadataMap) {
		this.settingsMetadata = metadataMap;
	}

	/**
	 * 
	 * @return Information about the settings input format that will be used to read the settings
	 *         during registration.
	 */
	public SETTINGS_INPUT_FORMAT getSettingsFormat() {
		return settingsFormat;
	}

	/**
	 * Specify which settings input format will be used. This determines how the application
	 * settings would be read during registration.
	 * 
	 * @param settingsFormat
	 */
	public void setSettingsFormat(SETTINGS_INPUT_FORMAT settingsFormat) {
		this.settingsFormat = settingsFormat;
	}	
	
	
	@Deprecated
	public SETTINGS_VERSION getRegistrationServiceVersion() {
		
		SETTINGS_VERSION settings_version = SETTINGS_VERSION.VERSION_DEFAULT;
		
		// Derived from serviceVersionForRegistration, not from the registrationServiceVersion
		// field. A null service version throws NullPointerException in the switch, and an unlisted
		// constant falls back to VERSION_DEFAULT.
		switch(getServiceVersionForRegistration()){
		
		case V1: settings_version = SETTINGS_VERSION.VERSION_V1;
		break;
		case V2: settings_version = SETTINGS_VERSION.VERSION_V2;
		break;
		case V3: settings_version = SETTINGS_VERSION.VERSION_V3;
		break;
		case V4: settings_version = SETTINGS_VERSION.VERSION_V4;
		break;
		case LATEST: settings_version = SETTINGS_VERSION.VERSION_LATEST;
		break;
		case DEFAULT: settings_version = SETTINGS_VERSION.VERSION_DEFAULT;
		break;
		default:
			break;
		}
		
		
		return settings_version;
	}
	
	public SERVICE_REGISTRATION_VERSION getServiceVersionForRegistration() {
		return serviceVersionForRegistration;
	}
	
	
	@Deprecated
	public void setRegistrationServiceVersion(SETTINGS_VERSION registrationServiceVersion) {
		// A null argument throws NullPointerException. An unlisted constant leaves the current
		// service version unchanged.
		switch(registrationServiceVersion){
		case VERSION_DEFAULT : setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION.DEFAULT);
		break;
		case VERSION_V1 : setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION.V1);
		break;
		case VERSION_V2 : setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION.V2);
		break;
		case VERSION_V3 : setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION.V3);
		break;
		case VERSION_V4 : setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION.V4);
		break;
		case VERSION_LATEST : setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION.LATEST);
		break;
		default:
			break;
		}
	}
	
	public void setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION serviceVersionForRegistration) {
		this.serviceVersionForRegistration = serviceVersionForRegistration;
	}

}
