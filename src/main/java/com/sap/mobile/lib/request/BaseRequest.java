/*
 * Holds one request's URL, method id, body, headers, listener, priority and offline bookkeeping
 * such as blob id and cache keys, plus flags the connection handler reads. getHeaders merges the
 * caller's headers with any ETag condition set through setETag. When CSRF handling is on in
 * ConnectivityParameters, it also adds a token and cookies kept in statics that every request in
 * the process shares. The listener and stream fields are transient, so Java serialization leaves
 * them out.
 */
package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** @deprecated */
@Deprecated
public class BaseRequest implements IRequest {
  private static final long serialVersionUID = -6469934579888130717L;
  protected String                  mUrl = null;
  /**
   * Defaults to method id 1, which getRequestTypeById maps to GET.
   */
  protected int                     mRequestMethod = 1;
  protected transient  INetListener mListener = null;
  protected byte[]                  mData = null;
  protected Map<String, String>     mHeaders = null;
  protected int                     mPriority = 2;
  /**
   * These statics are shared by every request in the process. A token or cookie stored once
   * applies to all later requests.
   */
  protected static String HostURL = ""; 
  protected static String xsrfToken = "";
  protected static ArrayList<String> setCookie = new ArrayList<String>();
  /**
   * Holds at most one conditional header, because setETag clears it before each put; getHeaders
   * copies it into mHeaders on every call.
   */
  protected HashMap<String, String> eTagMap = new HashMap<String, String>();
  protected static boolean isStreamEnabled = false;
  /**
   * Per-request streaming flag; the static isStreamEnabled above is separate and is not touched by
   * setStreamEnabled or isStreamEnabled.
   */
  private transient boolean mStreamEnabled = false;
  private transient InputStream iStream;
  private String passport = "";
  private String transId = "";
  private String blobId;
  private boolean isCoreServiceRequest=false;
  private String cacheUrlKey = null;
  private String requestTAG = null;
  private String cacheEntryId = null;
  private boolean disableDeltaHandling = false;

  /**
   * @return the requestTAG
   */
  @Override
  public String getRequestTAG(){
    return requestTAG;
  }

  /**
   * @param requestTAG
   *          the requestTAG to set
   */
  @Override
  public void setRequestTAG(String requestTAG){
    this.requestTAG = requestTAG;
  }


  /**
   * @return the cacheUrlKey
   */
  @Override
  public String getCacheUrlKey(){
    return cacheUrlKey;
  }


  /**
   * @param cacheUrlKey
   *          the cacheUrlKey to set
   */
  @Override
  public void setCacheUrlKey(String cacheUrlKey){
    this.cacheUrlKey = cacheUrlKey;
  }


  /**
   * @return the cacheEntryId
   */
  @Override
  public String getCacheEntryId(){
    return cacheEntryId;
  }


  /**
   * @param cacheEntryId
   *          the cacheEntryId to set
   */
  @Override
  public void setCacheEntryId(String cacheEntryId){
    this.cacheEntryId = cacheEntryId;
  }


  @Override
  public String getRequestUrl() {
    return mUrl;
  }
  
  @Override
  public int getRequestMethod() {
    return mRequestMethod;
  }
  
  @Override
  public byte[] getData() {
    // Returns the same array reference that setData stored, so changes the caller makes to it show
    // in the request.
    byte[] tempData = mData;
    return tempData;
  }
  
  @Override
  public int getPriority() {
    return mPriority;
  }

  @Override
  public void setPriority(int value) {
    mPriority = value;
  }
  
  @Override
  public boolean useCookies() {
    return false;
  }
  
  @Override
  public void setListener(INetListener listener) {
    this.mListener = listener;
  }
  
  @Override
  public INetListener getListener() {
    return this.mListener;
  }
  
  @Override
  public void setRequestMethod(int requestMethod) {
    this.mRequestMethod = requestMethod;
  }
  
  @Override
  public void setData(byte[] data) {
    this.mData = data;
  }

  
  @Override
  public void setHeaders(Map<String, String> headers) {
    this.mHeaders = headers;
  }
  
  /**
   * Changes and returns the stored map itself, creating it on first use, so each call writes the
   * ETag and CSRF entries into the caller's map again.
   */
  @Override
  public Map<String, String> getHeaders() {
    if(this.mHeaders == null){
      this.mHeaders = new HashMap<String, String>();
    }
    if(!eTagMap.isEmpty()) {
      for(Map.Entry<String, String> entry: eTagMap.entrySet()){
        mHeaders.put(entry.getKey(), entry.getValue());
      }
    }
    if(true == ConnectivityParameters.isXcsrfEnabled){ 
      // A GET (method id 1) asks for a token with the value Fetch. Other methods send the stored
      // token only once it is non-empty, together with all stored cookies joined by "; ", so
      // ["a=1", "b=2"] becomes "a=1; b=2".
      if(mRequestMethod == 1){
        mHeaders.put("x-csrf-token", "Fetch");// Fetch a token with GET requests
      }else if(!"".equals(xsrfToken)){// Not equal to empty string
        mHeaders.put("x-csrf-token", xsrfToken);
        if (!setCookie.isEmpty()){
          String cookieList = setCookie.get(0);
          for(int i=1; i<setCookie.size(); i++){
            cookieList = cookieList + "; " +setCookie.get(i);
          }
          mHeaders.put("cookie", cookieList);//Add cookie if cookie is not empty
        }    
      }
    }
    return this.mHeaders;
  }
          
  @Override
  public void setRequestUrl(String aUrl) {
    this.mUrl = aUrl;
  }

  /**
   * Selects the header by kind: 1 If-Match, 2 If-None-Match, 3 If-Range. Any other kind throws
   * after the map has already been cleared, so an earlier ETag is lost.
   */
  public void setETag(String tag, int i) throws IllegalArgumentException {
    if (eTagMap != null) {
      eTagMap.clear();
    }
    switch (i) {
    case 1:
      eTagMap.put("If-Match", tag);
      break;

    case 2:
      eTagMap.put("If-None-Match", tag);
      break;

    case 3:
      eTagMap.put("If-Range", tag);
      break;

    default:
      throw new IllegalArgumentException("Unidentified header");
    }
  }

  @Override
  public void setStreamEnabled(boolean streamEnabled) {
     // Applies to this request only.
     mStreamEnabled = streamEnabled;
    
  }
  
  @Override
  public boolean isStreamEnabled(){
    return mStreamEnabled;
  }

  @Override
  public void setDataStream(InputStream inputStream) {
     iStream=inputStream;
  }

  @Override
  public InputStream getDataStream(){
    return iStream;
  }

  @Override
  public String getPassport(){
    return passport;
  }
  @Override
  public void setPassport(String passport){
    this.passport=passport;
  }
  @Override
  public void setTransId(String transId){
    this.transId=transId;
  }
  @Override
  public String getTransId(){
    return transId;
  }

  @Override
  public String getBlobId(){
    return blobId;
  }

  @Override
  public void setBlobId(String blobId) {
    this.blobId=blobId;
  }
  
  @Override
  public boolean isCoreServiceRequest() {
    return isCoreServiceRequest;
  }

  @Override
  public void setCoreServiceRequest(boolean isCoreServiceRequest) {
    this.isCoreServiceRequest = isCoreServiceRequest;
  }
  
  /**
   * disable delta handling
   * 
   * @param disable
   */
  @Override
  public void disableDeltaHandling(boolean disable){
    this.disableDeltaHandling = disable;
  };

  /**
   * 
   * @return true if the the disable delta handling is set
   */
  @Override
  public boolean isDeltaHandlingDisabled(){
    return disableDeltaHandling;
  };
}
