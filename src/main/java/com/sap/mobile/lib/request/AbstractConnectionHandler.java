/*
 * Drains a request manager's queue for a subclass that performs the actual HTTP call in
 * makeHttpRequest. processRequestsFromQueue takes either one request or a bundle, places each
 * request in turn in the shared mRequest field and hands it to processRequestType.
 * processRequestType either drops a request that has nobody to receive its result, or sends it and
 * then deletes or keeps its stored offline copy in a DBWrapper table named from the request URL.
 * Whether the persistence library is present is probed once and cached in a static shared by all
 * handlers. Each log call goes to either the ILogger or the supportability ClientLogger, chosen by
 * RequestSupportabilitySettings.
 */
package com.sap.mobile.lib.request;

import android.util.Base64;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;

import javax.net.ssl.TrustManager;

/***
 * @deprecated
 */
@Deprecated
public abstract class AbstractConnectionHandler extends Thread implements IConnectionHandler {

  /***
   * Set to true if the request queue is being modified.
   */
  protected boolean isModifyingRequestQueue;

  /***
   * A maximum timeout count value. 
   */
  protected static final int MAX_TIMEOUT_COUNT = 900;
  protected static final String TAG = "Connectivity";

  /**
   * Static, so the probe result for the persistence class is shared by all handlers: LOAD means
   * not yet checked, and the first check moves it to PRESENT or MISSING for the rest of the
   * process.
   */
  protected static LIBRARY LibraryEnum = LIBRARY.LOAD;

  /**
   * The request currently being worked on; processRequestsFromQueue sets it before each
   * processRequestType call and clears it after the pass, and the error path reads it to find the
   * listener to notify.
   */
  protected IRequest mRequest;
  protected boolean mCleanupRequestsOnError = true;
  protected boolean mError = false;
  protected boolean mUpdateListener = true;
  @SuppressWarnings("hiding")
  protected IConnectivityParameters params = null;
  protected ILogger mLogger = null;
  protected ClientLogger clientLogger = null;
  protected IPreferences mPreferences = null;
  protected int[] codeArray = { 200, 422, 405, 500, 501, 201, 204, 409, 403, 401, 400, 404 };
  /**
   * Volatile so a terminate call from another thread is seen by isStopped without locking.
   */
  protected volatile boolean mStop = false;
  protected IRequestManager mRequestManager = null;
  protected TrustManager[] mTrustManagers = null;
  /**
   * Start time and last duration for the timing logs written when the log level is 1 or lower;
   * processRequestsFromQueue, processRequestType and getBasicAuthHeader all overwrite the same two
   * fields.
   */
  private volatile long mPerfStart = 0;
  private volatile long mPerfValue = 0;

  @Override
  public boolean isModifyingRequestQueue() {
    return this.isModifyingRequestQueue;
  }

  public void setModifyingRequestQueue(boolean isModifyingRequestQueue){
    this.isModifyingRequestQueue = isModifyingRequestQueue;
  }

  
  /***
   * Constructor, logger is required in all cases
   * @param requestManager request bundling manager
   * @param aLogger logger
   */
  public AbstractConnectionHandler(IRequestManager requestManager, ILogger aLogger, IPreferences preferences) {
    super();

    // All three arguments are checked before any is used, because the client logger comes from
    // preferences and the connectivity parameters come from the request manager.
    if (aLogger == null) {
      throw new IllegalArgumentException("Argument 'logger' must not be null.");
    }

    if (requestManager == null) {
      throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
    }

    if (preferences == null) {
      throw new IllegalArgumentException("Preferences can not be null!!! ConnectionHandler will not work.");
    }

    this.mRequestManager = requestManager;
    this.mLogger = aLogger;
    this.clientLogger = Supportability.getInstance().getClientLogger(preferences.getContext(), "com.sap.smp.request");
    this.mPreferences = preferences;
    // params must be assigned before the header data call below, which reads the user name,
    // language and base URL from it.
    this.params = requestManager.getConnectivityParameters();

    /***
     * set common HTTP header data that will be used for all requests
     */
    mLogger.setHeaderData(null, null, null, null, null, params.getUserName(), null, params.getLanguage(), params.getBaseUrl());
  }
  
  @Override
  public boolean isStopped(){
    return mStop; 
  }


  @Override
  public void processRequestsFromQueue() {
    Object request;
    // Locks the handler for the whole pass, so two threads calling this method run one after the
    // other and never overlap on mRequest here.
    synchronized (this) {
      if (mLogger.getLogLevel() <= 1){
        mPerfStart = System.currentTimeMillis();      
      }

      /***
       * the queue hands out either a single request or a bundle of requests
       */
      IBundleRequest bundle = null;
      try {
        // A null result ends the pass at once, skipping both the clearing of mRequest and the
        // timing log.
        request = mRequestManager.getRequest(isModifyingRequestQueue);
        if (request == null){
          return;
        }

        // An object of any other type leaves both mRequest and bundle unset, so processRequestType
        // runs with whatever mRequest already holds, which is null after any earlier pass of this
        // method, and only logs and returns.
        if (request instanceof IRequest) {
          this.mRequest = (IRequest) request;
        } else if (request instanceof IBundleRequest) {
          bundle = (IBundleRequest) request;
        }

        if (bundle != null) {

          IRequest[] reqs = bundle.getRequests();

          // Bundle members are sent one by one in array order; an exception from one ends the
          // loop, so later members are not processed in this pass.
          for (int i = 0; i < reqs.length; i++) {
            this.mRequest = reqs[i];
            processRequestType();
          }
        } else {

          processRequestType();
        }
      } catch (Exception ex) {
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
          mLogger.e(TAG, "AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.", ex); //$NON-NLS-1$
        }else{
          clientLogger.logError("AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.", ex); //$NON-NLS-1$
        }
        // The error goes to the listener of whichever request was current when it was thrown,
        // wrapped in a request state element built from 5, -1 and the exception.
        IRequestStateElement rse = new RequestStateElement(5, -1, ex);

        if (this.mRequest != null && this.mRequest.getListener() != null) {

          this.mRequest.getListener().onError(mRequest, null, rse);
        } else {
          if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
            mLogger.e(TAG, "AbstractConnectionHandler::processRequestsFromQueue():Listener is not set. ..", ex);
          }else{
            clientLogger.logError("AbstractConnectionHandler::processRequestsFromQueue():Listener is not set. ..", ex);
          }
        }
      }
      // Cleared after every pass, successful or not, so a finished request is never reported again
      // by a later error.
      this.mRequest = null;

      if (mLogger.getLogLevel() <= 1){
        mPerfValue = System.currentTimeMillis()-mPerfStart;
        mLogger.p(TAG, "AbstractConnectionHandler.processRequestsFromQueue() was done in "+mPerfValue+"ms");
      }
    }
  }

  /**
   * Reads its request from mRequest, which the caller sets beforehand; a null there is logged and
   * skipped.
   */
  private void processRequestType() {
    if (this.mRequest == null) {
      if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
        mLogger.d(TAG, " request is empty . aborting");
      }else{
        clientLogger.logDebug(" request is empty . aborting");
      }
      return;
    }
    // RequestManager turns the URL into a table name, and that name selects which DBWrapper table
    // holds the request's stored copy.
    String endpoint = RequestManager.getTableName(mRequest.getRequestUrl());

    /***
     * if there is no listener set to receive the response, drop the request and its stored copy
     */
    if ((mRequest.getListener() == null && !RequestManager.isOffline())
        || (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequestManager.getListener() == null && mRequest.getRequestMethod() != 1)
        || (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getListener() == null && mRequest.getRequestMethod() == 1) ) {

      
      if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
        mLogger.d(TAG, " No listener . Terminating the request");
      }else{
        clientLogger.logDebug(" No listener . Terminating the request");
      }

      // The persistence class is looked up by name only on the first check; after a
      // ClassNotFoundException the static stays MISSING and this and every later drop returns
      // without touching the database.
      if (LibraryEnum == LIBRARY.LOAD){
        try {
          Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
          LibraryEnum = LIBRARY.PRESENT;
        } catch (ClassNotFoundException ce) {
          LibraryEnum = LIBRARY.MISSING;
          if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
            mLogger.e(TAG, "Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + ce);
          }else{
            clientLogger.logError("Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + ce);
          }
          return;
        }
      } else if(LibraryEnum == LIBRARY.MISSING){
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
          mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
        }else{
          clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
        }
        return;
      }

      try {
        // A request without a blob id has no stored copy to delete; any failure in this block is
        // only logged and the request is still dropped.
        DBWrapper dbManager = new DBWrapper(mLogger, mRequestManager.getPreferences().getContext(), endpoint);
        if (dbManager == null || mRequest.getBlobId() == null){
          return;
        }

        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
          mLogger.d(TAG, " Deleting the request from db for blob Id " + mRequest.getBlobId());
        }else{
          clientLogger.logDebug(" Deleting the request from db for blob Id " + mRequest.getBlobId());
        }
        dbManager.deleteRequest(mRequest.getBlobId());
      } catch (PersistenceException e) {
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
          mLogger.e(TAG, "Persistence exception in AbstractConnectionHandler " + e);
        }else{
          clientLogger.logError("Persistence exception in AbstractConnectionHandler " + e);
        }
      } catch (Exception e) {
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
          mLogger.e(TAG, " exception in AbstractConnectionHandler " + e);
        }else{
          clientLogger.logError(" exception in AbstractConnectionHandler " + e);
        }
      }

      return;
    }
    if (mLogger.getLogLevel() <= 1){
      mPerfStart = System.currentTimeMillis();      
    }
    /***
     * processing single request
     */
    if (mRequest != null) {
      // Sent whatever its method; only non-GET requests sent while offline, outside core services
      // and carrying a blob id then have their stored copy handled below.
      int result = this.makeHttpRequest();

      if (mRequest.getRequestMethod() != 1) {

        if (mRequestManager != null && RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getBlobId() != null) {
          try {

            // Same one-time probe as in the drop path, sharing the static result; when the library
            // is missing the method returns before its timing log.
            if (LibraryEnum == LIBRARY.LOAD){
              try {
                Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
                LibraryEnum = LIBRARY.PRESENT;
              } catch (ClassNotFoundException ce) {
                LibraryEnum = LIBRARY.MISSING;
                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                  mLogger.e(TAG, "Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + ce);
                }else{
                  clientLogger.logError("Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + ce);
                }
                return;
              }
            } else if(LibraryEnum == LIBRARY.MISSING){
              if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
              }else{
                clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
              }
              return;
            }

            DBWrapper dbManager = new DBWrapper(mLogger, mRequestManager.getPreferences().getContext(), endpoint);

            if (dbManager != null) {
              // The stored copy may still be being inserted by another thread, so this thread
              // waits on the request's monitor and rechecks after each wake-up; it depends on the
              // inserting side notifying on the same request object. An interrupt ends the wait
              // early and processing carries on.
              if(!dbManager.isRequestInserted(mRequest.getBlobId())){
                synchronized(mRequest){
                  if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                    mLogger.d(TAG, "Waiting for the insert thread to finish for request " + mRequest.getBlobId());
                  }else{
                    clientLogger.logDebug("Waiting for the insert thread to finish for request " + mRequest.getBlobId());
                  }

                  try {
                    while (!dbManager.isRequestInserted(mRequest.getBlobId())){
                      mRequest.wait();
                    }
                  } catch (InterruptedException e){
                    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                      mLogger.d(TAG, "Execption "+ e);
                    }else{
                      clientLogger.logDebug("Execption "+ e);
                    }
                  }
                  if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                    mLogger.d(TAG, "Exiting wait " + mRequest.getBlobId());
                  }else{
                    clientLogger.logDebug("Exiting wait " + mRequest.getBlobId());
                  }
                }
              }
              // A result of -999 keeps the stored copy and updates its status so it can run later;
              // any other result, such as 201, deletes it.
              if (result != -999) {
                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                  mLogger.d(TAG, " Deleting the request from db for blob Id " + mRequest.getBlobId());
                }else{
                  clientLogger.logDebug(" Deleting the request from db for blob Id " + mRequest.getBlobId());
                }
                dbManager.deleteRequest(mRequest.getBlobId());
              }else{
                if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                  mLogger.d(TAG, " Marking request NOT-PROCESSED to later execution" + mRequest.getBlobId());
                }else{
                  clientLogger.logDebug(" Marking request NOT-PROCESSED to later execution" + mRequest.getBlobId());
                }
                dbManager.updateRequestStatus(mRequest.getBlobId());
              }
            }
          } catch (PersistenceException e) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
              mLogger.e(TAG, "Persistence exception in AbstractConnectionHandler " + e);
            }else{
              clientLogger.logError("Persistence exception in AbstractConnectionHandler " + e);
            }
          } catch (Exception e) {
            if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
              mLogger.e(TAG, " exception in AbstractConnectionHandler " + e);
            }else{
              clientLogger.logError(" exception in AbstractConnectionHandler " + e);
            }
          }
        }
      }
    }
    if (mLogger.getLogLevel() <= 1) {
      mPerfValue = System.currentTimeMillis() - mPerfStart;
      mLogger.p(TAG, "AbstractConnectionHandler.processRequestType() was done in " + mPerfValue + "ms");
    }
  }

  @Override
  public boolean isSuccessful() {
    return (!mError);
  }

  @Override
  public void setCleanupRequestsOnError(boolean value) {
    mCleanupRequestsOnError = value;
  }

  @Override
  public void terminate() {
    if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
      mLogger.d(TAG, "Terminating!");
    }else{
      clientLogger.logDebug("Terminating!");
    }
    // Only raises the flag read by isStopped; nothing here interrupts a request already in
    // progress.
    mStop = true;
  }

  /**
   * Builds the Basic Authentication value: user name, colon and password, encoded as UTF-8 and
   * then Base64 without line breaks. For user "u" and password "p", the text "u:p" gives "dTpw".
   * The returned string carries no "Basic " prefix, and a null name or password is appended by
   * StringBuffer as the text null.
   */
  protected String getBasicAuthHeader() throws IOException {
    if (mLogger.getLogLevel() <= 1){
      mPerfStart = System.currentTimeMillis();      
    }

    StringBuffer auth = new StringBuffer();
    auth.append(params.getUserName());
    auth.append(":");
    auth.append(params.getUserPassword());

    String authStr = auth.toString();
    byte[] authBytes = authStr.getBytes("UTF-8");
    String auth64Str = Base64.encodeToString(authBytes, 0, authBytes.length, Base64.NO_WRAP);
    if (mLogger.getLogLevel() <= 1){
      mPerfValue = System.currentTimeMillis()-mPerfStart;
      mLogger.p(TAG, "AbstractConnectionHandler.getBasicAuthHeader() was done in "+mPerfValue+"ms");
    }

    if (mLogger.getLogLevel() <= 3) {
      if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
        mLogger.d(TAG, "Generating header data for Basic Authentication");
      }else{
        clientLogger.logDebug("Generating header data for Basic Authentication");
      }
    }
    return auth64Str;
  }

  protected String addBackendLanguageToUrl(String requestUrl) {
    String ret = requestUrl;
    if (requestUrl != null && !requestUrl.equals("")) {
      String lang = params.getLanguage();
      if (lang != null && !lang.equals("")) {
        char separator = '?';
        if (requestUrl.indexOf('?') >= 0) {
          if (requestUrl.endsWith("/")) {
            requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
          }
          separator = '&';
        }
        
        ret = requestUrl + separator + "sap-language=" + lang;
      }

      if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
        mLogger.d(TAG, "adding backend language to url: " + ret);
      }else{
        clientLogger.logDebug("adding backend language to url: " + ret);
      }
    }
    return ret;
  }

  /**
   * Returns the URL unchanged; being protected and overridable, it lets a subclass rewrite URLs.
   */
  protected String processUrl(String requestUrl) {
    String url = requestUrl;
    return url;
  }

  protected String getHost(String str) {
    int start = str.indexOf("/") + 2;
    int end = str.indexOf("/", start);
    if (end < 0) {
      end = str.length();
    }
    String ret = str.substring(start, end);
    return ret;
  }

  /**
   * Placeholder for a device identifier.
   * @return always an empty string
   */
  protected static String getIMEI() {
    return "";
  }

  /**
   * @param type request method id (1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH)
   * @return the HTTP method name, or "ERROR" for an unknown id
   */
  public static String getRequestTypeById(int type) {
    String returnValue = "ERROR";
    switch (type) {
      case 1:
        returnValue = "GET";
        break;
      case 2:
        returnValue = "POST";
        break;
      case 3:
        returnValue = "PUT";
        break;
      case 4:
        returnValue = "DELETE";
        break;
      case 5:
        returnValue = "PATCH";
        break;
      default:
        break;
    }
    return returnValue;
  }

  /**
   * Implemented by subclasses; processRequestType compares the returned code with -999 to decide
   * whether an offline stored copy is deleted or kept.
   */
  @Override
  public abstract int makeHttpRequest();

  /**
   * States of the persistence library probe held in LibraryEnum.
   */
  protected enum LIBRARY {
    LOAD, MISSING, PRESENT
  }
  
}
