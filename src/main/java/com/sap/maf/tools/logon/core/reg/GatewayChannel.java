/*
 * Registers against a gateway server by sending a GET to a ping URL built from the logon context
 * and reporting every outcome through lcListener.registrationFinished. register copies the
 * application's conversation manager and calls doGWCon. doGWCon builds the URL, lets
 * urlValidationListener veto it, and adds authentication to the copy. That is a downloaded client
 * certificate under the certificate user creation policy, or basic auth unless the manager was
 * configured from outside. It then starts the conversation, and the listeners set isRegistered and
 * appSettings on a 200. Deregistration only clears the local flag, and the settings update and
 * download methods do nothing.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.net.Uri;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.BasicAuthCancellation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the gateway registration.
 * 
 * Sends a GET request to the ping path of the gateway server. A 200 status
 * marks the user as registered.
 *
 */
public class GatewayChannel implements LogonChannel {
	private static final String COLON = ":";
	private static final String HTTPS = "https";
	private static final String HTTP = "http";
	private static final String DEFAULT_PING_PATH = "sap/bc/ping";
	private static final String CLIENT_KEY = "sap-client";
	private static final String LOG_TAG = "GatewayChannel";

    private static int PING_TIMEOUT = 10 * 1000;

	/**
	 * Null until a 200 ping response creates it or setApplicationSettings assigns it;
	 * getApplicationSettings returns it as is.
	 */
	private AppSettings appSettings;

	private Context ctx;
	private LogonCoreContext lgCtx;
	/**
	 * Set to true only by a 200 ping response and to false by deregister; isUserRegistered reports
	 * it.
	 */
	private boolean isRegistered;
	private LogonCoreListener lcListener;
	private URLValidationListener urlValidationListener;
	
	private Map<String, Object> regPrefs;
	private RegistrationManager regMan;
	private boolean isHttpsConnection;

    /**
     * Replaced on each register call, so the key manager or basic auth flow that doGWCon adds
     * applies to this registration's conversations.
     */
    private HttpConversationManager conversationManager;
    private String appId;
    private ClientLogger smpLogger;

	public GatewayChannel(Context ctx, LogonCoreContext logonContext, String appId, LogonCoreListener lcListener, RegistrationManager regMan,  URLValidationListener urlValidationListener, Map<String, Object> regPrefs) {
		this.ctx = ctx;
		this.lgCtx = logonContext;
		this.lcListener = lcListener;
		this.urlValidationListener = urlValidationListener;
		this.regMan = regMan;
		this.regPrefs = regPrefs;
		this.appId = appId;

        smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
	}

	@Override
	public void register(LogonCoreContext lgContext) {
		// This context replaces the one given to the constructor; doGWCon reads host, port, paths,
		// client and user creation policy from it.
		lgCtx = lgContext;
		isHttpsConnection = lgContext.isHttps();
		
		conversationManager = LogonCore.getInstance().getLogonCoreConversationManager().copy(); // make registration channel specific copy from app functionality conversation manager

		// Only the certificate branch throws here, when no certificate and key are available; it
		// is reported as failure with code -2. Every other failure is reported inside doGWCon.
		try {
            doGWCon();
        } catch (LogonCoreException e) {
            lcListener.registrationFinished(false, "Registration failed with exception!", -2, null);
        }
	}

	@Override
	public void deregister(LogonCoreContext logonContext) {

		// the registration is not deleted on the gateway server; just unset the registered flag
		isRegistered = false;
		// Reports success at once and sends no request to the server.
		lcListener.deregistrationFinished(true);
	}

    @SuppressWarnings({ "deprecation" })
    private void doGWCon() throws LogonCoreException {
        String host = lgCtx.getHost();
        int port = lgCtx.getPort();
        new Logger();
        String suffix = lgCtx.getResourcePath();
        final String pingpath = lgCtx.getPingpath();
        String client = lgCtx.getGatewayClient();

        Uri.Builder uriBuilder = new Uri.Builder();

        // do the HttpConnection to GateWay
        if (isHttpsConnection) {
            uriBuilder.scheme(HTTPS);
            writeLog(ClientLogLevel.INFO, "https is used");
        } else {
            uriBuilder.scheme(HTTP);
            writeLog(ClientLogLevel.INFO, "http is used");
        }

        // The authority is set encoded, so it is used without escaping; for example, host h and
        // port 8000 give h:8000.
        String authority = host + COLON + port;
        uriBuilder.encodedAuthority(authority);
        if (suffix != null && !suffix.isEmpty()) {
            uriBuilder.path(suffix);
        }

        final String epURL = uriBuilder.toString();
        String pingPath = lgCtx.getPingpath();
        if (pingpath != null && pingpath.length() > 0) {
            uriBuilder.path(pingPath);
        } else {
            uriBuilder.path(DEFAULT_PING_PATH);
        }

        if (client!= null && client.length() > 0) {
            uriBuilder.appendQueryParameter(CLIENT_KEY, client);
        }

        final String pingURL = uriBuilder.toString();
        writeLog(ClientLogLevel.INFO, "address: " + pingURL);

        // A vetoed URL ends registration with code 22 before any authentication is configured or
        // any request is sent.
        if (urlValidationListener != null && !urlValidationListener.isValidURL(pingURL)) {
            lcListener.registrationFinished(false, "Can not register. URL is not permitted!", 22, null);
            return;
        }
        
        boolean isCredential = false;
        
        // The certificate is downloaded first, and its X509 certificate under "x509" and private
        // key under "pkey" are then read from the map kept for appId. Both must be present,
        // otherwise the method throws.
        if (lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.certificate)) // if Mutual Authentication, download and set the certificates to LogonCoreConversationManager
        {
            regMan.downloadCert(ctx, lgCtx);
            
            Map<String, Object> certInfo = LogonCore.getClientCertInfoMap(appId);
            
            if (certInfo != null) {
                
                X509Certificate x509Cert = (X509Certificate) certInfo.get("x509");
                PrivateKey cKey = (PrivateKey) certInfo.get("pkey");
                
                if (x509Cert != null && cKey != null) {
                    // create a KeyManager with the downloaded credentials and add it to the conversation manager
                    conversationManager.addKeyManager(new RegistrationManager.MyX509KeyManager("MAF_LOGON", cKey, x509Cert));
                    isCredential = true;
                }
            }

            if (!isCredential) {
                writeLog(ClientLogLevel.ERROR, "No credential!");
                throw new LogonCoreException("No credential!", "Certificate info map is null!");
            }
        }
        else if (!LogonCore.getInstance().isConvMngrConfiguredFromOutside())
        {
            CommonAuthFlowsConfigurator authFlowsConfigurator = new CommonAuthFlowsConfigurator(ctx);
            authFlowsConfigurator.supportBasicAuthUsing(new LogonCore.LogonCoreUserNamePasswordProvider(lgCtx, smpLogger));
            authFlowsConfigurator.configure(conversationManager);
        }
        
        try {

            // A URL that cannot be parsed skips all listeners and is reported with code 0 in the
            // catch block below.
            IHttpConversation conv = conversationManager.create(new URL(pingURL));

            conv.setMethod(HttpMethod.GET);

            conv.setResponseListener(new IResponseListener() {

                @Override
                public void onResponseReceived(IReceiveEvent event) throws IOException {

                    // The event's string form is passed as the message for both the success and
                    // the failure report.
                    String message = event.toString();
                    int statuscode = event.getResponseStatusCode();
                    writeLog(ClientLogLevel.INFO, "Response statusCode: " + statuscode);
                    if (statuscode == 200) {
                        isRegistered = true;
                        // If building AppSettings throws, the error is only logged and
                        // registration is still reported as successful with the endpoint URL
                        // already set.
                        try {
                            lgCtx.setAppEndPointUrl(epURL);
                            appSettings = new AppSettings(GatewayChannel.this);
                            appSettings.settingsFormat = AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT;
                            appSettings.serviceVersionForRegistration = AppSettings.SERVICE_REGISTRATION_VERSION.V1;
                        } catch (LogonCoreException lgEx) {
                            writeLog(ClientLogLevel.ERROR, lgEx.getLocalizedMessage());
                        }
                        lcListener.registrationFinished(true, message, statuscode, null);
                    } else {
                        lcListener.registrationFinished(false, message, statuscode, null);
                    }
                }
            });
            
            conv.setFlowListener(new EmptyFlowListener() {

                @Override
                public void onMaximumRestartsReached(ICancellationEvent event) {
                    // Reaching the maximum restarts and communication errors both report failure with
                    // status 0 and an empty message.
                    lcListener.registrationFinished(false, "", 0, null);
                }

                @Override
                public void onCommunicationError(IOException e) {
                    lcListener.registrationFinished(false, "", 0, null);
                }

                @Override
                public void onCancellationByResponseFilter(ICancellationEvent event) {
                    // Rejected credentials (BasicAuthCancellation) report 401, as over REST.
                    lcListener.registrationFinished(false, "", event.getResult() instanceof BasicAuthCancellation ? 401 : 0, null);
                }
                
            });

            // doGWCon returns after starting the conversation; the result arrives through the
            // response listener or one of the flow listener callbacks.
            conv.start();

        } catch (MalformedURLException e) {
            writeLog(ClientLogLevel.ERROR, "Registration URL has an invalid format.");
            lcListener.registrationFinished(false, "Registration URL has an invalid format.", 0, null);
        }
    }


	@Override
	public boolean isUserRegistered() {
		return isRegistered;
	}

	@Override
	public LogonCore.Channel getChannelId() {
		return LogonCore.Channel.GATEWAY;
	}

	@Deprecated
	@Override
	public void updateAppSettings(LogonCoreContext lgcCtx) {
		// Not implemented
	}
	
	@Override
	public void updateAppSettings(LogonCoreContext lgcCtx, HashMap<String, String> appOptions) {
		// Not implemented
	}
	
	@Override
	public void downloadAppSettings(LogonCoreContext lgcCtx) {
		// Not implemented
	}

	@Override
	public AppSettings getApplicationSettings() {
		// Returns null before a successful registration unless settings were set through
		// setApplicationSettings.
		return appSettings;
	}

	@Override
	public void setApplicationSettings(AppSettings applicationSettings)
	{
		this.appSettings=applicationSettings;
	}
	
	/**
	 * Without supportability every message goes to MAFLogger at error level whatever logLevel is;
	 * otherwise smpLogger receives the given level.
	 */
	private void writeLog(final ClientLogLevel logLevel, final String message) {
	    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
	        MAFLogger.e(LOG_TAG, message);
	    } else {
	        smpLogger.log(logLevel, message);
	    }
	}
}
