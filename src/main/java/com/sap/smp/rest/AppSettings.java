/*
 * Fetches, reads and updates one application connection's settings on the server, and downloads
 * customization bundles, all through blocking calls. Each operation builds a request for one of
 * two request stacks, chosen by whether the connection has a default request manager.
 * performRequest then submits the request with this object as listener and waits on lockObject
 * until onSuccess or onError notifies it. The callbacks leave their outcome in shared fields:
 * parsed settings in settingsMap, bundle bytes in CustomizationBundle and failures in
 * smpException, which the caller checks, clears and rethrows. getPasswordPolicy, getConfigProperty
 * and getConfigPropertyMap each refetch through getSettings before reading the map.
 */
package com.sap.smp.rest;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sybase.persistence.DataVault;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Reads and updates the application connection settings on the SMP server.
 */
@Deprecated
public class AppSettings implements ISDMNetListener, INetListener {

    /**
     * Supplies the host, application ID, connection ID, loggers and both request managers used to
     * build and send every request.
     */
    private ClientConnection clientConnection;
    /**
     * Settings keyed by prefixed element name, such as "d:PasswordPolicyMinLength". The parser
     * fills it in onSuccess, and setConfigProperty replaces it with the caller's map.
     */
    private HashMap<String,String> settingsMap = new HashMap<String,String>();
    /**
     * Whitelist of keys setConfigProperty may send, each mapped to its m:type attribute. An empty
     * string means the element is written without a type.
     */
    private static HashMap<String,String> editable_hashmap;
    /**
     * Bytes of the last downloaded bundle, written by onSuccess only while isCustomization is set.
     */
    private byte[] CustomizationBundle;
    /**
     * While true, the next successful response body is kept as raw bytes instead of being parsed
     * as settings.
     */
    private boolean isCustomization = false;
    /**
     * Monitor on which the calling thread waits in performRequest and which both callbacks notify.
     */
    private Object lockObject = new Object();
    /**
     * Outcome of the last request: callbacks set it, and it is null after a success.
     */
    private SMPException smpException = null;
    /**
     * Holds the error while smpException is cleared, so the next call starts without it and a new
     * exception with the same code and message is thrown.
     */
    private SMPException tempException = null;
    static
    {
        // The keys are written verbatim as element names in the update body, so they must match
        // the server's property names, including the d: prefix.
        editable_hashmap = new HashMap<String,String>();
        editable_hashmap.put("d:AndroidGcmPushEnabled", "Edm.Boolean");
        editable_hashmap.put("d:AndroidGcmRegistrationId", "");
        editable_hashmap.put("d:ApnsPushEnable","Edm.Boolean");
        editable_hashmap.put("d:ApnsAlerts", "Edm.Boolean");
        editable_hashmap.put("d:ApnsBadges", "Edm.Boolean");
        editable_hashmap.put("d:ApnsSounds","Edm.Boolean");
        editable_hashmap.put("d:ApnsDeviceToken","");
        editable_hashmap.put("d:ApplicationVersion", "");
        editable_hashmap.put("d:ClientSdkVersion", "");
        editable_hashmap.put("d:BlackberryPushEnabled", "Edm.Boolean");
        editable_hashmap.put("d:BlackberryDevicePin", "");
        editable_hashmap.put("d:BlackberryBESListenerPort", "Edm.Int32");
        editable_hashmap.put("d:CapabilitiesPasswordPolicy", "Edm.Boolean");
        editable_hashmap.put("d:CustomCustom1", "");
        editable_hashmap.put("d:CustomCustom2", "");
        editable_hashmap.put("d:CustomCustom3", "");
        editable_hashmap.put("d:CustomCustom4", "");
        editable_hashmap.put("d:DeviceModel", "");
        editable_hashmap.put("d:DeviceType", "");
        editable_hashmap.put("d:DeviceSubType", "");
        editable_hashmap.put("d:DevicePhoneNumber","");
        editable_hashmap.put("d:DeviceIMSI","");
    }
    
    /**
     * Constructor
     * @param clientCon  ClientConnection instance
     */
    public AppSettings(ClientConnection clientCon){
        clientConnection = clientCon;
    }
    
    /**
     * 
     * @param CustomResource    Name of Customization file with extension
     * @return Customization File byte array 
     * @throws SMPException
     */
    public byte[] getCustomizationResourceBundle(String CustomResource) throws SMPException{
        byte[] tempCustomizationBundle;
        String Url;

        // Set before the request so that onSuccess stores the body as bytes rather than parsing it
        // into settingsMap.
        isCustomization = true;
        // Picks the request stack: BaseRequest through the default request manager when one
        // exists, otherwise SDMBaseRequest through getRequestManager. Both branches build the same
        // URL and headers.
        if(clientConnection.getDefaultRequestManager() != null)
        {
            // Example: server host H, application ID app1 and resource ui.zip give
            // H/bundles/app1/ui.zip.
            Url = clientConnection.getServerHost()+"/bundles/"+clientConnection.getApplicationID()+"/"+CustomResource;
            BaseRequest request = new BaseRequest();
            request.setRequestUrl(Url);
            request.setRequestMethod(1);
            Map<String,String> headers = new HashMap<String,String>();
            headers.put("Content-Type", "application/atom+xml;charset=utf-8");
            request.setHeaders(headers);
            // Blocks until onSuccess or onError notifies lockObject.
            performRequest(request);
            // Also cleared here because onError leaves the flag set, and a success without an
            // entity never reaches the branch that clears it.
            isCustomization = false;
            // The callback's error is moved out and cleared before rethrowing, so a failed
            // download does not leak into the next request.
            if (getSmpException() != null) {
                tempException = getSmpException();
                setSmpException(null);
                throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
            }
            // If the success response had no entity, CustomizationBundle is not rewritten and this
            // returns the bytes of an earlier download, or null.
            tempCustomizationBundle = CustomizationBundle;
        }
        else
        {
            Url = clientConnection.getServerHost()+"/bundles/"+clientConnection.getApplicationID()+"/"+CustomResource;
            SDMBaseRequest request = new SDMBaseRequest();
            request.setRequestUrl(Url);
            request.setRequestMethod(1);
            Map<String,String> headers = new HashMap<String,String>();
            headers.put("Content-Type", "application/atom+xml;charset=utf-8");
            request.setHeaders(headers);
            // Resolves to the ISDMRequest overload, which sends through getRequestManager.
            performRequest(request);
            isCustomization = false;
            if (getSmpException() != null) {
                tempException = getSmpException();
                setSmpException(null);
                throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
            }
            tempCustomizationBundle = CustomizationBundle;
        }
        return tempCustomizationBundle;
    }
	
	/**
	 * 
	 * @return  Password Policy of Application
	 * @throws SMPException
	 */
	public DataVault.DVPasswordPolicy getPasswordPolicy() throws SMPException
	{
	    //fetch the current settings from the server
	    getSettings();
	    
	    //read the properties from the hash map
	    DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
	    // Integer items go through getPolicyItemIntValue. When an item is absent or empty, the
	    // policy keeps its default for it; text that does not parse as a number throws.
	    Integer expInDays = getPolicyItemIntValue("d:PasswordPolicyExpiresInNDays");
	    if (expInDays != null) { policy.setExpirationDays(expInDays); }
	    
	    // Boolean.parseBoolean yields true only for "true" in any case, so non-empty text such as
	    // "1" or "yes" sets the flag to false.
	    String digReq = settingsMap.get("d:PasswordPolicyDigitRequired");
	    if ((digReq != null) && (digReq.length() > 0)) 
        { 
	        boolean required = Boolean.parseBoolean(digReq);
	        policy.setHasDigits(required);
	    }
        
        String lowReq = settingsMap.get("d:PasswordPolicyLowerRequired");
        if ((lowReq != null) && (lowReq.length() > 0)) 
        { 
            boolean required = Boolean.parseBoolean(lowReq);
            policy.setHasLower(required);
        }
        
        String hasSpec = settingsMap.get("d:PasswordPolicySpecialRequired");
        if ((hasSpec != null) && (hasSpec.length() > 0)) 
        { 
            boolean required = Boolean.parseBoolean(hasSpec);
            policy.setHasSpecial(required);
        }
        
        String upReq = settingsMap.get("d:PasswordPolicyUpperRequired");
        if ((upReq != null) && (upReq.length() > 0)) 
        { 
            boolean required = Boolean.parseBoolean(upReq);
            policy.setHasUpper(required);
        }
        
        String defPass = settingsMap.get("d:PasswordPolicyDefaultPasswordAllowed");
        if ((defPass != null) && (defPass.length() > 0)) 
        { 
            boolean allowed =Boolean.parseBoolean(defPass);
            policy.setIsDefaultPasswordAllowed(allowed);
        }
       
        // Same pattern as the expiry item: a missing value leaves the policy default in place.
        Integer lockTO = getPolicyItemIntValue("d:PasswordPolicyLockTimeout");
        if (lockTO != null) { policy.setLockTimeout(lockTO); }

        Integer minLength = getPolicyItemIntValue("d:PasswordPolicyMinLength");
        if (minLength != null) { policy.setMinLength(minLength); }

        Integer minUniq = getPolicyItemIntValue("d:PasswordPolicyMinUniqueChars");
        if (minUniq != null) { policy.setMinUniqueChars(minUniq); }

        Integer retLimit = getPolicyItemIntValue("d:PasswordPolicyRetryLimit");
        if (retLimit != null) { policy.setRetryLimit(retLimit); }
		
		// Items the server did not return keep the defaults of a new DVPasswordPolicy.
		return policy;
	}
	
	/**
	 * Reads settingsMap as last filled, so callers fetch first. Example: "30" returns 30, an empty
	 * or missing value returns null, and "30d" throws an SMPException that wraps the
	 * NumberFormatException.
	 */
	private Integer getPolicyItemIntValue(String propName) throws SMPException
	{
	    String val = settingsMap.get(propName);
	    if ((val != null) && (val.length() > 0))
	    {
	        try
	        {
                int FourtyeightHours = Integer.parseInt(val);
                return FourtyeightHours;
            }
            catch (NumberFormatException e) 
            {
                throw new SMPException("Failed to parse password policy item '" + propName + "'. " + e.getMessage(), e);
            }
	    }      
	    
	    return null;
	}
	
	/**
	 * 
	 * @return Push endpoint URL of the SMP server
	 * @throws SMPException
	 */
	public String getPushEndPoint() throws SMPException{
	    
	    // getConfigProperty refetches the settings and throws code 70006 when the key is missing.
	    // The value already carries the "/connID/" suffix added by getSettings.
	    String endPoint = (String) getConfigProperty("d:ProxyPushEndpoint");
	    return endPoint;
	}
	
	/**
	 * 
	 * @return  Application Endpoint of SMP Server
	 * @throws SMPException
	 */
	public String getApplicationEndPoint() throws SMPException{
	    
        // Built locally without a request. Example: host H and application app1 give H/app1/.
        String appEndPoint = clientConnection.getServerHost() + "/" + clientConnection.getApplicationID() + "/";
        return appEndPoint;
    }
			   
	/**
	 * 	
	 * @param key  name of the setting
	 * @return value of the setting
	 * @throws SMPException if the key is null, empty or not found
	 */
	public Object getConfigProperty(String key) throws SMPException
	{

	    // Rejects null or empty keys with code 70000 before any network call.
	    if(key == null || "".equals(key)){
            
            String msg = "Key is null";
            // The default logger is preferred over the other logger, and the SMP logger is written
            // to independently of both.
            if(clientConnection.getDefaultLogger()!= null)
                clientConnection.getDefaultLogger().e("SMP_REST", msg);
            else if(clientConnection.getLogger() != null)
                clientConnection.getLogger().e("SMP_REST", msg);
            if(clientConnection.getSMPLogger() != null)
                clientConnection.getSMPLogger().logError(msg);
            throw new SMPException(70000, msg);
        }
	    
	    // Refreshes first, so the lookup sees current server values. containsKey separates an
	    // absent key from one mapped to null.
	    getSettings();
        if(settingsMap.containsKey(key))
            return settingsMap.get(key);
        else{
            String msg = "Key not found";
            if(clientConnection.getDefaultLogger()!= null)
                clientConnection.getDefaultLogger().e("SMP_REST", msg);
            else if(clientConnection.getLogger() != null)
                clientConnection.getLogger().e("SMP_REST", msg);
            if(clientConnection.getSMPLogger() != null)
                clientConnection.getSMPLogger().logError(msg);
            throw new SMPException(70006, msg);
        }
		
	}
	
	/**
	 * 
	 * @return map of all settings
	 * @throws SMPException
	 */
	public HashMap<String,String> getConfigPropertyMap() throws SMPException{
	      
	    getSettings();
        // Returns the field itself rather than a copy, so the caller's map is refilled by later
        // fetches until setConfigProperty replaces the field.
        return settingsMap;
		
	}
	
	/**
	 * 
	 * @param list  settings to update; only editable fields are allowed
	 * @throws SMPException
	 */
	public void setConfigProperty(HashMap<String,String> list) throws SMPException{
	    
	    // The caller's map becomes settingsMap even if validation below fails, and later fetches
	    // parse into it.
	    settingsMap = list;        
        Entry<String, String> entry;
        boolean containsReadOnlyFields = false;
        // Atom entry envelope for the OData update. The updated element carries epoch
        // milliseconds.
        String update = "<?xml version='1.0' encoding='utf-8'?>\n" +
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"\n" +
                "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n" +
                "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n" +
                "<title type=\"text\"/>\n" +
                "<updated>"+System.currentTimeMillis()+"</updated>\n" +
                "<author><name/></author>\n" +
                "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n" +
                "<content type=\"application/xml\">\n" +
                "<m:properties>\n";
        // Checks each entry in turn. The first key outside the whitelist stops the loop, and
        // nothing is sent.
        Iterator<Entry<String, String>> it = settingsMap.entrySet().iterator();
        while(it.hasNext()){
            entry = it.next();
            if(!editable_hashmap.containsKey(entry.getKey())){
                containsReadOnlyFields = true;
                break;
            }
            else if(!editable_hashmap.get(entry.getKey()).equals("")){
                update+= "<"+entry.getKey()+" m:type=\""+editable_hashmap.get(entry.getKey())+"\">"+
                        escapeXml(entry.getValue())+"</"+entry.getKey()+">\n";
            }
            else 
                update+= "<"+entry.getKey()+">"+escapeXml(entry.getValue())+"</"+entry.getKey()+">\n";
        }
        // Thrown before any request is made, with code 70008.
        if(containsReadOnlyFields){
            throw new SMPException(70008, "Update Settings consists wrong or read-only fields.");
        }
        update +="</m:properties>\n" +
                "</content>\n" +
                "</entry>\n";
        
        // Same connection URL as getSettings, addressing the entry Connections('connID').
        String Url = clientConnection.getServerHost()+"/odata/applications/v1/"+clientConnection.getApplicationID()+
                        "/Connections('"+clientConnection.getAppConnID()+"')";
        if(clientConnection.getDefaultRequestManager() != null)
        {
            BaseRequest request = new BaseRequest();
            request.setRequestUrl(Url);        
            // UTF-8 matches the charset named in the header and in the XML prolog.
            byte[] theByteArray = update.getBytes(Charset.forName("UTF-8")); 
            request.setData(theByteArray);
            request.setRequestMethod(2);
            Map<String,String> headers = new HashMap<String,String>();
            headers.put("Content-Type", "application/atom+xml;charset=utf-8");
            // X-HTTP-METHOD asks the OData service to apply the body as a MERGE, updating only the
            // listed properties.
            headers.put("X-HTTP-METHOD","MERGE");
            request.setHeaders(headers);
            performRequest(request);
        }
        else
        {
            SDMBaseRequest request = new SDMBaseRequest();
            request.setRequestUrl(Url);        
            byte[] theByteArray = update.getBytes(Charset.forName("UTF-8")); 
            request.setData(theByteArray);
            // This branch uses a different method code and sends no X-HTTP-METHOD header.
            request.setRequestMethod(3);
            Map<String,String> headers = new HashMap<String,String>();
            headers.put("Content-Type", "application/atom+xml;charset=utf-8");
            request.setHeaders(headers);
            performRequest(request);
        }
        
        // An error from either branch is cleared and then rethrown with its code and message.
        if (getSmpException() != null) {
            tempException = getSmpException();
            setSmpException(null);
            throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
        }    
	}

	// Escapes XML markup characters in a setting value
	private static String escapeXml(String value)
	{
	    // A null value passes through, and string concatenation then writes the text "null" into
	    // the element.
	    if (value == null)
	        return null;
	    // "&" is replaced first so the ampersands introduced by the later replacements are not
	    // escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are
	    // because values only appear as element text.
	    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * 
	 * @throws SMPException
	 */
	protected void getSettings() throws SMPException
	{
		// Example: host H, application app1 and connection c1 give
		// H/odata/applications/v1/app1/Connections('c1').
		String Url = clientConnection.getServerHost()+"/odata/applications/v1/"+clientConnection.getApplicationID()+
						"/Connections('"+clientConnection.getAppConnID()+"')";
		if(clientConnection.getDefaultRequestManager() != null)
        {
			BaseRequest request = new BaseRequest();
			request.setRequestUrl(Url);
			request.setRequestMethod(1);
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);
			/*This disables delta handling for the current request*/
			request.disableDeltaHandling(true);
			performRequest(request);
        }
        else
        {
			SDMBaseRequest request = new SDMBaseRequest();
			request.setRequestUrl(Url);
			request.setRequestMethod(1);
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);
			// The SDM request has no delta handling switch, so only the headers and method are
			// set.
			performRequest(request);
        }
		
		// Fails before the endpoint is adjusted, so a failed fetch leaves settingsMap unchanged by
		// this method.
		if (getSmpException() != null) {
            tempException = getSmpException();
            setSmpException(null);
            throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
        }
		
		// Appends the connection ID after each successful fetch. Example: endpoint E and
		// connection c1 give E/c1/. If the key is absent, the value becomes "null/c1/".
		settingsMap.put("d:ProxyPushEndpoint", settingsMap.get("d:ProxyPushEndpoint") + "/" + clientConnection.getAppConnID() + "/");
	}
	
	/**
	 * Sends on the SDM stack and blocks until a callback. The handler-class preference is set
	 * before each request; if setting it fails, the stack trace is printed and the request is
	 * still made.
	 */
	private void performRequest(ISDMRequest request)
	{
	    request.setListener(this);
	    try {
	        clientConnection.getRequestManager().getPreferences().setStringPreference(
	                "SDM_CONNECTIVITY_HANDLER_CLASS_NAME",
	                "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
	    } catch (SDMPreferencesException e1) {
	        e1.printStackTrace();
	    }  
	    // Holding the lock across makeRequest and wait means a callback on another thread can
	    // notify only once this thread is waiting.
	    synchronized (lockObject)
	    {
	        try
	        {
	            clientConnection.getRequestManager().makeRequest(request);
	            // An interrupt ends the wait silently, and the caller goes on to check
	            // smpException as it stands.
	            lockObject.wait();
	        }
	        catch (InterruptedException e) 
	        { //Do nothing
	        }
	    }
	}
	
	/**
	 * Same blocking handshake as the SDM overload, but using the default request manager and its
	 * handler-class preference.
	 */
	private void performRequest(IRequest request)
    {
        request.setListener(this);
        try {
        	// Requests whose method code is not 1 are flagged as core service requests; here that
        	// covers the settings update.
        	if(request.getRequestMethod() != 1)
        		request.setCoreServiceRequest(true);
            clientConnection.getDefaultRequestManager().getPreferences().setStringPreference(
                    "CONNECTIVITY_HANDLER_CLASS_NAME", 
                    "com.sap.mobile.lib.request.SocketConnectionHandler");
        } catch (PreferencesException e) {
            e.printStackTrace();
        }  
        synchronized (lockObject) 
        {
            try
            {
                clientConnection.getDefaultRequestManager().makeRequest(request);
                lockObject.wait();
            }
            catch (InterruptedException e)
            { 
            	//Do nothing
            }
          }
    }

	/**
	 * Internal function
	 */
	@Override
    public void onSuccess(ISDMRequest aRequest, ISDMResponse aResponse) {
	    // Any failure while reading the body becomes smpException, and the waiting caller is
	    // notified in every case.
	    try {
	        if (aResponse != null && aResponse.getEntity() != null) {
	            // isCustomization routes the body into CustomizationBundle instead of the settings
	            // parser. A successful response with an entity clears the flag here; the caller also
	            // clears it once the request completes.
	            if (isCustomization){
	                CustomizationBundle = EntityUtils.toByteArray(aResponse.getEntity());
	                isCustomization = false;
	            }
	            else {
	                // The body is parsed into the current settingsMap; an empty body leaves the
	                // map as it was.
	                String successContent = EntityUtils.toString(aResponse.getEntity());
	                com.sap.smp.rest.SMPParser parser = new com.sap.smp.rest.SMPParser();
	                if(successContent!=null && !successContent.equals(""))
	                    parser.parseXmlFile(successContent,settingsMap);
	            }           
	        } 
	        // A success clears any earlier error, so the caller sees none.
	        setSmpException(null);
	    } catch (ParseException e) {
	        e.printStackTrace();
	        // A parse failure carries only its message, without an error code.
	        setSmpException(new SMPException(e.getMessage()));
	    } catch (IOException e) {
	        setSmpException(new SMPException(e.getMessage()));
	    }

	    synchronized (lockObject) {
	        // Wakes the thread blocked in performRequest.
	        lockObject.notify();
	    }
	}

	/**
	 * Internal function
	 */
	@Override
    public void onError(ISDMRequest aRequest, ISDMResponse aResponse,
            ISDMRequestStateElement aRequestStateElement) {

	    // Stays empty when there is no entity or reading it fails, so the message can still be
	    // built.
	    String errorContent ="";

	    if (aResponse != null) {
	        if (aResponse.getEntity() != null){
	            try {
	                errorContent = EntityUtils.toString(aResponse.getEntity());
	            } catch (ParseException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        // The HTTP status becomes the error code, and the message is reason and body. Example:
	        // 404 with reason "Not Found" and body B gives code 404 and "Not Found: B".
	        setSmpException(new SMPException(aResponse.getStatusLine().getStatusCode(), 
	                aResponse
	                .getStatusLine().getReasonPhrase()+ ": " +errorContent));
	    } else if (aRequestStateElement != null) {
	        // Without a response, the request-state error code is offset by 80000; for example, 5
	        // becomes 80005. With neither a response nor a state element, smpException keeps its
	        // previous value.
	        setSmpException(new SMPException(aRequestStateElement.getErrorCode()+ 80000, aRequestStateElement.getException().getMessage()));
	    }
	    synchronized (lockObject) {
	        lockObject.notify();
	    }

	}

    /**
     * Read by each public method after performRequest returns.
     */
    protected SMPException getSmpException() {
        return smpException;
    }

    protected void setSmpException(SMPException smpException) {
        this.smpException = smpException;
    }

    /**
     * Internal function
     */
    @Override
    public void onSuccess(IRequest aRequest, IResponse aResponse) {
        // Mirrors the SDM onSuccess for the default request stack, using the same isCustomization
        // routing and error recording.
        try {
            if (aResponse != null && aResponse.getEntity() != null) {
                if (isCustomization){
                    CustomizationBundle = EntityUtils.toByteArray(aResponse.getEntity());
                    isCustomization = false;
                }
                else {
                    String successContent = EntityUtils.toString(aResponse.getEntity());
                    com.sap.smp.rest.SMPParser parser = new com.sap.smp.rest.SMPParser();
                    if(successContent!=null && !successContent.equals(""))
                        parser.parseXmlFile(successContent,settingsMap);
                }           
            } 
            setSmpException(null);
        } catch (ParseException e) {
            e.printStackTrace();
            setSmpException(new SMPException(e.getMessage()));
        } catch (IOException e) {
            setSmpException(new SMPException(e.getMessage()));
        }

        synchronized (lockObject) {
            lockObject.notify();
        }    
    }

    /**
     * Internal function
     */
    @Override
    public void onError(IRequest aRequest, IResponse aResponse, IRequestStateElement aRequestStateElement) {

        // Stays empty when there is no entity or reading it fails.
        String errorContent ="";

        if (aResponse != null) {
            if (aResponse.getEntity() != null){
                try {
                    errorContent = EntityUtils.toString(aResponse.getEntity());
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The status code and "reason: body" message are built as in the SDM onError.
            setSmpException(new SMPException(aResponse.getStatusLine().getStatusCode(), 
                    aResponse
                    .getStatusLine().getReasonPhrase()+ ": " +errorContent));
        } else if (aRequestStateElement != null) {
            // Connection-level failures are offset by 80000 so their codes stay apart from HTTP
            // statuses.
            setSmpException(new SMPException(aRequestStateElement.getErrorCode()+ 80000, aRequestStateElement.getException().getMessage()));
        }
        synchronized (lockObject) {
            // Releases the caller even when no error was recorded.
            lockObject.notify();
        }
    } 
}
