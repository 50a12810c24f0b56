/*
 * Registers and unregisters this app's connection on the server over OData, blocking the calling
 * thread until the request library reports back. A synchronous registration posts an Atom entry
 * and then waits on lockObject. One of the onSuccess/onError callbacks sets smpException or fills
 * settingsMap from the response, then notifies. The caller then rethrows any recorded error or
 * reads the connection id from settingsMap and stores it on the ClientConnection and the host's
 * route. Each operation goes through the default request manager when one exists and otherwise
 * through the SDM one, and each stack's callbacks come back here. Asynchronous registration runs
 * the same blocking path on a worker thread and reports to the registration listener.
 */
package com.sap.smp.rest;

import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Implements both listener interfaces so that either request stack can deliver its callbacks to
 * the same instance.
 */
@Deprecated
public final class UserManager implements ISDMNetListener, INetListener{

	/**
	 * Listener notified of asynchronous registration results
	 */
	private SMPClientListeners.ISMPUserRegistrationListener registrationChallengeListener = null;

	/**
	 * Asked for captcha text when a 401 response carries a CAPTCHA WWW-Authenticate header; if it
	 * is unset, that response becomes a CAPTCHA_LISTENER_NULL error.
	 */
	private SMPClientListeners.ISMPCaptchaChallengeListener captchaChallengeListener = null;

	private final ClientConnection clientConnection;
	/**
	 * Monitor shared by performRequest, which waits on it, and the callbacks, which notify it once
	 * a response is handled.
	 */
	private final Object lockObject = new Object();
	/**
	 * Set true only when a registration yields a non-empty connection id; deleteUser sets it back
	 * to false.
	 */
	private boolean isRegistered = false;
	/**
	 * Holds the pending error while smpException is cleared, so the next request does not start
	 * with a stale error.
	 */
	private SMPException tempException = null;
	/**
	 * Written by the callbacks and read by the blocked caller after it wakes; null means the last
	 * request reported no error.
	 */
	private SMPException smpException = null;
	/**
	 * Filled by SMPParser from success bodies and kept across requests until
	 * cleanLocalRegistration clears it; registration reads its "d:ApplicationConnectionId" entry.
	 */
	private final HashMap<String, String> settingsMap = new HashMap<String, String>();
	private String applicationConnectionID = "";
	/**
	 * Set by setChallengeCode and sent with each later registration while non-empty; nothing here
	 * clears it.
	 */
	private String otp;

	public UserManager(final ClientConnection clientCon) {
		this.clientConnection = clientCon;
	}

	/**
	 * Worker thread for asynchronous registration; it calls the synchronous path, so the blocking
	 * wait happens here rather than on the caller.
	 */
	private final class asyncUserRegistration extends Thread {

		private SMPClientListeners.ISMPUserRegistrationListener iodpUserRegistrationListener = null;
		private final String captchaText;


		/** Constructor  */
		private asyncUserRegistration(final SMPClientListeners.ISMPUserRegistrationListener iRegistrationListener, 
				final String captcha) {
			this.captchaText = captcha;
			this.iodpUserRegistrationListener = iRegistrationListener;
		}

		/**
		 * registerUser on separate thread
		 * calls onAsyncRegistrationResult in RegistrationListener.
		 */
		@Override
		public void run() 
		{	
			try {
				// Passing true makes this call block on this thread and throw on a server error,
				// which leads to the catch below.
				registerUser(this.captchaText, true);
				if (iodpUserRegistrationListener != null) {	

					// A response that completed without a connection id leaves the flag false, so
					// it is reported as FAILURE with REGISTRATION_FAILED_UNKNOWN_ERROR rather than
					// as an exception.
					if(isUserRegistered()){
						iodpUserRegistrationListener.onAsyncRegistrationResult(
								SMPClientListeners.ISMPUserRegistrationListener.State.SUCCESS,
								clientConnection,
								0,
						"");
					}else{
						iodpUserRegistrationListener.onAsyncRegistrationResult(
								SMPClientListeners.ISMPUserRegistrationListener.State.FAILURE,
								clientConnection,
						SMPException.REGISTRATION_FAILED_UNKNOWN_ERROR,"Error in registering");
					}
				} else {
					final String msg = "iodpUserRegistrationListener is null";
					Log.e(null, msg);
					if (clientConnection.getSMPLogger() != null) {
						clientConnection.getSMPLogger().logError(msg);
					}
				}
			} catch (SMPException e) {
				if (iodpUserRegistrationListener != null) {
					iodpUserRegistrationListener.onAsyncRegistrationResult(
							SMPClientListeners.ISMPUserRegistrationListener.State.FAILURE, 
							clientConnection, e.getErrorCode(), e.getMessage());
				}
			}
		}
	}

	/**
	 * This method should be called to register the user for the first time. The user is basically
	 * registered on the SMP server. In case of an error during registration like wrong credentials, the
	 * SMPException will contain an error code with details.<br>
	 * <br>
	 * If isSynchronous is false, the registration runs on a separate thread and the result is
	 * reported to the registration listener.
	 * 
	 * @return In synchronous mode, true if registration was successful or false if it failed;
	 *         in asynchronous mode, true once the registration has been started.
	 * @throws SMPException
	 */
	public boolean registerUser(boolean isSynchronous) throws SMPException {
		// A null captcha means no captcha header is added.
		return registerUser(null, isSynchronous);
	}

	/**
	 * This method should be called to register the user with captcha. The user is basically registered on
	 * the SMP server. In case of an error during registration like wrong credentials, the SMPException
	 * will contain an error code with details.<br>
	 * <br>
	 * If isSynchronous is false, the registration runs on a separate thread and the result is
	 * reported to the registration listener.
	 * 
	 * @return In synchronous mode, true if registration was successful or false if it failed;
	 *         in asynchronous mode, true once the registration has been started.
	 * @throws SMPException
	 */
	public boolean registerUser(final String captcha, boolean isSynchronous) throws SMPException {
		try {
			if(!isSynchronous) {
				// The listener is captured when the thread is created, so a later call to
				// setUserRegistrationListener does not affect a registration already started.
				if (this.registrationChallengeListener != null) {
					final asyncUserRegistration asyncUserReg =
						new asyncUserRegistration(this.registrationChallengeListener, captcha);
					asyncUserReg.start();
					return true;
				} else {
					final String msg = "Registration Listener is null";
					Log.e(null, msg);
					if (this.clientConnection.getSMPLogger() != null) {
						this.clientConnection.getSMPLogger().logError(msg);
					}
					throw new SMPException(SMPException.REGISTRATION_LISTENER_NULL, msg);
				}
			} else {
				final String postData="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<entry xmlns=\"http://www.w3.org/2005/Atom\"\n" +
				"xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n" +
				"xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n" +
	  			"<title type=\"text\"/>\n" +
	  			"<updated></updated>\n" +
	  			"<author><name/></author>\n" +
	  			"<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n" +
	  			"<content type=\"application/xml\">\n" +	  		
		  		"<m:properties><d:DeviceType>Android</d:DeviceType>\n" +
		  		"</m:properties>\n" +
		  		"</content>\n" +
		  		"</entry>";
	

				// The URL has the form <host>/odata/applications/v1/<applicationId>/Connections.
				final String Url = this.clientConnection.getServerHost() + "/odata/applications/v1/"
						+ this.clientConnection.getApplicationID() + "/Connections";
				// Prefers the default request manager; the SDM branch below builds the same
				// request with the SDM types.
				if(this.clientConnection.getDefaultRequestManager() != null){
					BaseRequest request = new  BaseRequest();
					// Encoded as UTF-8 to match the encoding declared in the XML prolog and in the
					// Content-Type header.
					final byte[] theByteArray = postData.getBytes(Charset.forName("UTF-8"));
					request.setData(theByteArray);
					request.setRequestUrl(Url);
					request.setRequestMethod(2);
					final Map<String, String> postAction = new HashMap<String, String>();
					postAction.put("Content-Type", "application/atom+xml;charset=utf-8");
					// The captcha header is only added for non-empty text, so null and "" behave
					// the same.
					if (captcha != null && captcha.length() > 0) {
						postAction.put("X-SUP-CAPTCHA-TEXT", captcha);	 
					}
					
					if (otp != null && otp.length() > 0) {
						postAction.put("X-SMP-CHALLENGE_CODE", otp);	 
					}
					postAction.put("Accept", "application/xml,application/atom+xml");					
					request.setHeaders(postAction);
					// Returns only after a callback notifies; by then smpException and settingsMap
					// reflect this response.
					performRequest(request);
					// Clears the shared error before rethrowing, so the next request starts with
					// none; the thrown exception copies only the code and message.
					if (getSmpException() != null) {
						this.tempException = getSmpException();
						setSmpException(null);
						throw new SMPException(this.tempException.getErrorCode(), this.tempException.getMessage());
					}

					// Null when the response body lacked this element or could not be parsed.
					this.applicationConnectionID = this.settingsMap.get("d:ApplicationConnectionId");
					// With a null or empty id nothing is stored and the method returns false
					// without throwing.
					if (!"".equals(this.applicationConnectionID) && (this.applicationConnectionID!=null)) {
						this.clientConnection.setAppConnID(this.applicationConnectionID);	
						// Puts the connection id on the route for this host, and
						// cleanLocalRegistration removes the same header.
						final SUPRoute route = RouteManager.getRoute(this.clientConnection.getServerHost());
						route.setheaders("X-SUP-APPCID", this.applicationConnectionID);
						this.isRegistered = true;
					}
				} else {
					SDMBaseRequest request = new  SDMBaseRequest();
					final byte[] theByteArray = postData.getBytes(Charset.forName("UTF-8"));
					request.setData(theByteArray);
					request.setRequestUrl(Url);
					request.setRequestMethod(2);
					final Map<String, String> postAction = new HashMap<String, String>();
					postAction.put("Content-Type", "application/atom+xml;charset=utf-8");
					if (captcha != null && captcha.length() > 0) {
						postAction.put("X-SUP-CAPTCHA-TEXT", captcha);
					}
					
					if (otp != null && otp.length() > 0) {
						postAction.put("X-SMP-CHALLENGE_CODE", otp);	 
					}
					postAction.put("Accept", "application/xml,application/atom+xml");					
					request.setHeaders(postAction);
					performRequest(request);

					if (getSmpException() != null) {
						this.tempException = getSmpException();
						setSmpException(null);
						throw new SMPException(this.tempException.getErrorCode(), this.tempException.getMessage());
					}

					this.applicationConnectionID = this.settingsMap.get("d:ApplicationConnectionId");
					if (!"".equals(this.applicationConnectionID) && (this.applicationConnectionID!=null)) {
						this.clientConnection.setAppConnID(this.applicationConnectionID);
						final SUPRoute route = RouteManager.getRoute(this.clientConnection.getServerHost());
						route.setheaders("X-SUP-APPCID", this.applicationConnectionID);
						this.isRegistered = true;
					}
				}
			}
		} catch (SMPException e) {
			// Rethrows a new exception with the same code and message, so callers see SMPException
			// whichever branch failed.
			e.printStackTrace();
			throw new SMPException(e.getErrorCode(), e.getMessage());
		}
		// In the synchronous path the result is the flag, so it also reflects a registration made
		// by an earlier call.
		return isUserRegistered();
	}

	/**
	 * performs request on supClient for Sync Registration call 
	 * 
	 **/
	private void performRequest(ISDMRequest request) {
		// Routes the response back to this instance's callbacks, which hold the notify side of the
		// wait below.
		request.setListener(this);
		try {
			// A failure to set this preference is only printed; the request is still sent.
			this.clientConnection.getRequestManager().getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		} catch (SDMPreferencesException e1) {
			e1.printStackTrace();
		}
		// The lock is held from makeRequest until wait releases it, and a callback on another
		// thread must take the lock to notify, so its notify cannot happen before this thread is
		// waiting.
		synchronized (this.lockObject) {
			try {
				this.clientConnection.getRequestManager().makeRequest(request);
				// Waits with no timeout; an interrupt is ignored and the caller goes on to read
				// whatever smpException holds.
				this.lockObject.wait();
			} catch (final InterruptedException e) {
				;
			}
		}
	}
	private void performRequest(IRequest request) {
		request.setListener(this);
		try {
			// Every request method code except 1 is flagged as a core service request.
			if (request.getRequestMethod() != 1) {
				request.setCoreServiceRequest(true);
			}
			this.clientConnection.getDefaultRequestManager().getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e1) {
			e1.printStackTrace();
		}

		synchronized (this.lockObject) {
			try {
				this.clientConnection.getDefaultRequestManager().makeRequest(request);
				this.lockObject.wait();
			} catch (final InterruptedException e) {
				;
			}
		}
	}
	/**
	 * Sets a listener for User Registration
	 * @param registrationListener
	 */
	public void setUserRegistrationListener(
			final SMPClientListeners.ISMPUserRegistrationListener registrationListener) {
		this.registrationChallengeListener = registrationListener;
	}
	/**
	 * Returns the applicationConnectionID for a registered application.
	 * @return the applicationConnectionID
	 * @throws SMPException
	 */
	public String getApplicationConnectionId() throws SMPException {
		// Reads the id held by the ClientConnection, not the local field, so an id set elsewhere
		// is returned too.
		return this.clientConnection.getAppConnID();
	}
	/**
	 * Deletes a user from the SMP Server and cleans the local registration also
	 * @throws SMPException
	 */

	public void deleteUser() throws SMPException {
		final String msg = "Inside deleteUser()";
		// Each branch logs through the logger that matches its stack: getDefaultLogger for the
		// default manager and getLogger for SDM.
		if(this.clientConnection.getDefaultRequestManager()!=null) {
			if (this.clientConnection.getDefaultLogger() != null) {
				this.clientConnection.getDefaultLogger().v("SMP_REST", msg);
			}
			if (this.clientConnection.getSMPLogger() != null) {
				this.clientConnection.getSMPLogger().logDebug(msg);
			}

			// The connection id goes in parentheses, e.g. id abc gives .../Connections('abc').
			final String Url = this.clientConnection.getServerHost() + "/odata/applications/v1/" + this.clientConnection.getApplicationID()
			+ "/Connections" +"('"+ this.clientConnection.getAppConnID() +"')";
			BaseRequest request = new  BaseRequest();
			request.setRequestUrl(Url);
			request.setRequestMethod(4);
			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);
			this.performRequest(request);
		} else {
			if (this.clientConnection.getLogger() != null) {
				this.clientConnection.getLogger().v("SMP_REST", msg);
			}
			if (this.clientConnection.getSMPLogger() != null) {
				this.clientConnection.getSMPLogger().logDebug(msg);
			}

			final String Url = this.clientConnection.getServerHost() + "/odata/applications/v1/" + this.clientConnection.getApplicationID()
			+ "/Connections" +"('"+ this.clientConnection.getAppConnID() +"')";
			SDMBaseRequest request = new  SDMBaseRequest();
			request.setRequestUrl(Url);
			request.setRequestMethod(4);
			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);
			this.performRequest(request);
		}
		// Local cleanup runs before the error check, so the local registration is removed even
		// when the server call failed and an exception follows.
		this.cleanLocalRegistration();
		this.isRegistered = false;
		if (getSmpException() != null) {
			this.tempException = getSmpException();
			setSmpException(null);
			throw new SMPException(this.tempException.getErrorCode(), this.tempException.getMessage());
		}
	}
	/**
	 * removes the authorization, connection id and cookie headers, clears the cookies
	 * and resets the stored application connection id
	 */
	private void cleanLocalRegistration() {
		final SUPRoute route = RouteManager.getRoute(this.clientConnection.getServerHost());

		route.removeHeader("Authorization");
		route.removeHeader("X-SUP-APPCID");
		route.removeHeader("Cookie");
		// Clears stored cookies as well as the Cookie header, so later requests carry neither.
		route.cookieJar.clear();
		this.applicationConnectionID = null;
		this.settingsMap.clear();
		// Clearing the id on the ClientConnection makes getApplicationConnectionId return null
		// afterwards.
		this.clientConnection.setAppConnID(null);
	}
	/**
	 * Returns whether the user has been registered successfully
	 * @return true if the user is registered, false if not
	 */
	@Deprecated
	public boolean isUserRegistered() {
		return this.isRegistered;
	}

	/**
	 * @see ISDMNetListener#onError(ISDMRequest, ISDMResponse, ISDMRequestStateElement)
	 */
	@Override
	public void onError(final ISDMRequest sdmRequest, final ISDMResponse sdmResponse,
			final ISDMRequestStateElement sdmStateElement) {
		// Set only after a captcha retry has been sent; the finally block then skips notify, so
		// the caller keeps waiting for the retry's own callback.
		boolean retrying = false;
		try {
			if (sdmResponse != null) {
				String errorContent = "";
				if (sdmResponse.getEntity() != null) {
					// The body is read once here; it is both passed to the captcha listener and
					// appended to the error message.
					errorContent = EntityUtils.toString(sdmResponse.getEntity());
				}

				//Handle User authentication

				if(sdmResponse.getStatusLine().getStatusCode() == 401 && sdmResponse.getFirstHeader("WWW-Authenticate") !=null){
					// Compared without regard to case, so "captcha" and "CAPTCHA" both start the
					// challenge.
					if (sdmResponse.getFirstHeader("WWW-Authenticate").
							getValue().equalsIgnoreCase("CAPTCHA")) {
						if (this.captchaChallengeListener != null) {	
							final String returnCaptcha = this.captchaChallengeListener.validateCaptcha(errorContent);
							// A null answer sends no retry and records no error, so the caller
							// wakes with no exception; registration then usually returns false
							// because no connection id was parsed.
							if (returnCaptcha != null) {
								final Map<String, String> headers = sdmRequest.getHeaders();
								headers.put("X-SUP-CAPTCHA-TEXT", returnCaptcha);
								sdmRequest.setHeaders(headers);
								// The retry is sent without blocking this callback thread. Its own
								// callback wakes the waiting caller, so this one does not notify.
								this.clientConnection.getRequestManager().makeRequest(sdmRequest);
								retrying = true;
							}
						} else {
							setSmpException(new SMPException(SMPException.CAPTCHA_LISTENER_NULL, "Captcha listener is null"));
						}
					}else{
						// The HTTP status becomes the error code, e.g. a 401 with another scheme
						// gives code 401 and a message made of the reason phrase, ": " and the
						// body.
						setSmpException(new SMPException((sdmResponse.getStatusLine().getStatusCode()),((sdmResponse.getStatusLine().getReasonPhrase() + ": " + errorContent))));
					}
				}else{
					setSmpException(new SMPException((sdmResponse.getStatusLine().getStatusCode()),((sdmResponse.getStatusLine().getReasonPhrase() + ": " + errorContent))));
				}
			} else if (sdmStateElement != null) {
				// One of the states defined in the request state element interface was returned
				setSmpException(new SMPException((80000 + sdmStateElement.getErrorCode()), sdmStateElement.getException().getMessage()));
			}
		} catch (final Exception e) {
			// Any failure while handling the response, such as reading the body, is recorded with
			// only a message, so its error code is 0.
			e.printStackTrace();
			setSmpException(new SMPException(e.getMessage()));
		} finally {
			// Notifies unless a retry was sent, so the waiting thread wakes on every error path.
			if (!retrying) {
				synchronized (this.lockObject) {
					this.lockObject.notify();
				}
			}
		}
	}

	/**
	 * @see ISDMNetListener#onSuccess(ISDMRequest, ISDMResponse)
	 */
	@Override
	public void onSuccess(final ISDMRequest req, final ISDMResponse rsp) {
		// The success body is parsed into settingsMap; an empty or unreadable body leaves the map
		// as it was.
		if (rsp != null) {
			String successContent = "";
			if (rsp.getEntity() != null) {
				try {
					successContent = EntityUtils.toString(rsp.getEntity());
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			final SMPParser parser = new SMPParser();
			if((successContent != null) && !(successContent.equals(""))) {
				parser.parseXmlFile(successContent, this.settingsMap);
			}
		}
		// Clears any earlier error before waking the caller, so only this outcome is seen.
		setSmpException(null);
		synchronized (this.lockObject) {
			this.lockObject.notify();
		}
	}

	/** Sets a listener for captcha challenges */
	public void setCaptchaChallengeListener(final SMPClientListeners.ISMPCaptchaChallengeListener captchaListener) {
		this.captchaChallengeListener = captchaListener;
	}

	protected SMPException getSmpException() {
		return this.smpException;
	}

	/**
	 * set Exception, if any, occurred while handling the response.
	 * @param smpException the exception, or null to clear it
	 */
	protected void setSmpException(final SMPException smpException) {
		this.smpException = smpException;
	}

	/**
	 * Same handling as the SDM onSuccess, used when the request went through the default request
	 * manager.
	 */
	@Override
	public void onSuccess(IRequest aRequest, IResponse aResponse) {
		if (aResponse != null) {
			String successContent = "";
			if (aResponse.getEntity() != null) {
				try {
					successContent = EntityUtils.toString(aResponse.getEntity());
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			final SMPParser parser = new SMPParser();
			if((successContent != null) && !(successContent.equals(""))) {
				parser.parseXmlFile(successContent, this.settingsMap);
			}
		}
		setSmpException(null);
		synchronized (this.lockObject) {
			this.lockObject.notify();
		}
	}

	/**
	 * Mirrors the SDM onError for default-manager requests; a captcha retry goes back through the
	 * default request manager.
	 */
	@Override
	public void onError(IRequest aRequest, IResponse aResponse, IRequestStateElement aRequestStateElement) {

		boolean retrying = false;
		try {
			if (aResponse != null) {
				String errorContent = "";
				if (aResponse.getEntity() != null) {
					errorContent = EntityUtils.toString(aResponse.getEntity());
				}

				//Handle User authentication

				if(aResponse.getStatusLine().getStatusCode() == 401 && aResponse.getFirstHeader("WWW-Authenticate") !=null){
					if (aResponse.getFirstHeader("WWW-Authenticate").
							getValue().equalsIgnoreCase("CAPTCHA")) {
						if (this.captchaChallengeListener != null) {	
							final String returnCaptcha = this.captchaChallengeListener.validateCaptcha(errorContent);
							if (returnCaptcha != null) {
								final Map<String, String> headers = aRequest.getHeaders();
								headers.put("X-SUP-CAPTCHA-TEXT", returnCaptcha);
								aRequest.setHeaders(headers);
								this.clientConnection.getDefaultRequestManager().makeRequest(aRequest);
								retrying = true;
							}
						} else {
							setSmpException(new SMPException(SMPException.CAPTCHA_LISTENER_NULL, "Captcha listener is null"));
						}
					}else{
						setSmpException(new SMPException((aResponse.getStatusLine().getStatusCode()),((aResponse.getStatusLine().getReasonPhrase() + ": " + errorContent))));
					}
				}else{
					setSmpException(new SMPException((aResponse.getStatusLine().getStatusCode()),((aResponse.getStatusLine().getReasonPhrase() + ": " + errorContent))));
				}
			} else if (aRequestStateElement != null) {
				// A request state error is offset by 80000, e.g. a state error code of 4 becomes
				// 80004.
				setSmpException(new SMPException((80000 + aRequestStateElement.getErrorCode()), aRequestStateElement.getException().getMessage()));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			setSmpException(new SMPException(e.getMessage()));
		} finally {
			if (!retrying) {
				synchronized (this.lockObject) {
					this.lockObject.notify();
				}
			}
		}
	
	}

	/**
	 * Stores the code that registerUser sends as a challenge-code header on its next call.
	 */
	public void setChallengeCode(String challengeCode) {
		this.otp=challengeCode;			
	}

}
