package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Selects the appropriate communication channel between SAP Mobile Platform
 * Server and registered application.
 */

public class ChannelSelector {

    /**
     * Holds the logon context and farm ID for one selection run; both fields are static, so a new
     * instance replaces the previous values.
     */
    private static class PingRequest {
        /**
         * @param logonContext
         *         The logonCore context
         */
        public PingRequest(LogonCoreContext logonContext) {
            logonCtx = logonContext;
            // The farm ID is read once here and checked again after the ping, because ping may
            // change the resource path but the relay decision rests on this value.
            farmIDStr = logonCtx.getFarmId();
        }

        /**
         * Pings the server and waits until the channel is selected.
         */
        private void ping() {
            writeLog(ClientLogLevel.DEBUG, "channel selection started");

            if (logonCtx == null) {
                writeLog(ClientLogLevel.DEBUG, "logonContext must not be null");
                return;
            }

            String farmId = logonCtx.getFarmId();
            // A farm ID that is non-empty and not "0" preselects REST; the ping result can still
            // overwrite the channel afterwards.
            if (farmId != null && farmId.length() > 0 && !farmId.equals("0")) { // known farm ID: REST channel
                channel = Channel.REST;
                writeLog(ClientLogLevel.INFO, "SUPHTTPREST channel is selected.");
            }

            // The flag is cleared before the request is sent, so an answer that arrives before the
            // wait starts is still seen by the loop below.
            readyToGo = false;
            // When host or port is null no request is sent and readyToGo is set at once, so the
            // wait below ends without an answer.
            makeServerRequest(ctx, logonCtx.getHost(), logonCtx.getPort(), logonCtx.getResourcePath());

            //resume when pinged:
            synchronized (this) {
                try {

                    // The wait loop rechecks the flag so a spurious wakeup cannot end the wait
                    // early; it only ends once a response, a communication error, a malformed
                    // URL or a missing host or port sets readyToGo under the pingRequest monitor.
                    while (!ChannelSelector.readyToGo) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                        MAFLogger.e(LOG_TAG, e.getMessage());
                    } else {
                        smpLogger.logError(e.getMessage());
                    }
                }
            }

            if (channel != null) {
                if (channel.equals(Channel.REST)) {
                    if (isChannelDetected) {
                    }

                    if (farmIDStr != null && farmIDStr.length() > 0 && !farmIDStr.equals("0")) {
                        // select relay server channel
                        writeLog(ClientLogLevel.INFO, "using relay server");
                        // The default relay suffix applies only when no resource path is set;
                        // without an IIS pattern in the headers the Apache suffix is used.
                        if (logonCtx.getResourcePath().length() == 0) {
                            if (ServerType.SERVERTYPE_IIS.equals(serverType)) {
                                logonCtx.setResourcePath(DEFAULT_SUFFIX_IIS);
                            } else { // APACHE default
                                logonCtx.setResourcePath(DEFAULT_SUFFIX_APACHE);
                            }
                        }
                    } else {
                        writeLog(ClientLogLevel.INFO, "using direct SUP");

                    }
                }

                // Set selected channel
                logonCtx.setChannel(channel);
                writeLog(ClientLogLevel.INFO, "selected channel: " + channel.toString());
            }
        }

        private static String farmIDStr;
        private static LogonCoreContext logonCtx;
    }

    private static String LOG_TAG = "ChannelSelector";

    private static boolean isChannelDetected = false;
    private static Channel channel;
    private static ServerType serverType;

    private static PingRequest pingRequest;
    private static Context ctx;
    private static LogonCoreContext logonCtx;

    private static ClientLogger smpLogger;

    /**
     * Type of the web server behind the relay server.
     */
    public enum ServerType {
        /**
         * The server controlled by the remote relay server is the Apache web server.
         */
        SERVERTYPE_APACHE,
        /**
         * The server controlled by the remote relay server is the Microsoft IIS web server.
         */
        SERVERTYPE_IIS
    }

    private static boolean readyToGo = false;    // true once the ping has been answered

    private static final int PING_TIMEOUT = 10 * 1000;

    // constants
    private static final String SLASH = "/";

    // recognition patterns for channel detection
    private static String PATTERN_SUP = "X-SUP";
    private static String PATTERN_SMP = "X-SMP";
    private static String PATTERN_UNWIRED = "Unwired";
    private static String PATTERN_GW_NetWeaver = "SAP NetWeaver";
    private static String PATTERN_GW_J2EE = "SAP J2EE Engine";
    private static String PATTERN_IIS = "Microsoft";
    private static String PATTERN_APACHE = "Apache";

    // default suffix for relay server
    private static String DEFAULT_SUFFIX_IIS = "ias_relay_server/client/rs_client.dll";
    private static String DEFAULT_SUFFIX_APACHE = "cli/iarelayserver";

    private static String DEFAULT_PING_SUFFIX = "bc/ping";

    /**
     * Selects the channel and sets it on the logon context.
     *
     * @param ctx
     *         The application context
     * @param lgCtx
     *         The logon context
     */
    public static void selectChannel(Context ctx, final LogonCoreContext lgCtx) {

        // Reset per call; the detection flag is static and would otherwise keep a previous
        // server's result and skip header parsing.
        isChannelDetected = false;

        smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");

        // Check, whether a value for the channel exists in the SharedPreferences.
        SharedPreferences prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
        String prefsChannel = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString(), "default");
        Channel channelVal = null;
        try {
            // Any stored value that is not a Channel constant, including the "default" fallback,
            // leaves channelVal null and falls through to the ping.
            channelVal = Channel.valueOf(prefsChannel);
        } catch (IllegalArgumentException iae) {
            writeLog(ClientLogLevel.ERROR, "Illegal value for a logon channel: " + prefsChannel);
        }
        if (channelVal != null) {
            // Selection of channel forced by PREFERENCE_ID_PREFERRED_CHANNEL
            isChannelDetected = true;
            lgCtx.setChannel(channelVal);
            SharedPreferences.Editor editor = prefs.edit();
            // The preferred channel is consumed once; removing it makes the next selection ping
            // again.
            editor.remove(SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString());
            editor.commit();
        } else {
            // no pref key value specified - do the channel selection via ping
            ChannelSelector.ctx = ctx;
            logonCtx = lgCtx;
            // ctx and logonCtx must be set before ping, since makeServerRequest reads both
            // statics.
            pingRequest = new PingRequest(lgCtx);
            pingRequest.ping();
        }

    }

    /**
     * Sends a request to the server to detect which server it is.
     *
     * @param context The context
     * @param farmHost The host
     * @param farmPort The port
     * @param resourcePath The path for the resource.
     */
    private static void makeServerRequest(Context context, String farmHost, Integer farmPort, String resourcePath) {
        if (farmHost == null || farmPort == null) {
            // nothing to ping without host and port; release the waiting ping
            synchronized (pingRequest) {
                readyToGo = true;
                pingRequest.notifyAll();
            }
            return;
        }

        final ILogger logger = new Logger();
        IPreferences appPreferences = new Preferences(context, logger);
        try {
            appPreferences.setIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT", PING_TIMEOUT);
            appPreferences.setIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", PING_TIMEOUT);
            appPreferences.setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
        } catch (PreferencesException exc) {
            writeLog(ClientLogLevel.ERROR, "Unable to acquire preferences");
        }

        // URI and suffix of relay server
        // -> ping to evaluate available channels
        StringBuilder aBuilder = new StringBuilder();
        if (logonCtx.isHttps()) {
            writeLog(ClientLogLevel.INFO, "https ping is used");
            aBuilder.append("https://");
        } else {
            writeLog(ClientLogLevel.INFO, "http ping is used\"");
            aBuilder.append("http://");
        }
        aBuilder.append(farmHost).append(":").append(farmPort);

        if (resourcePath != null && resourcePath.length() > 0) {
            if (!resourcePath.startsWith(SLASH))
                aBuilder.append(SLASH);
            aBuilder.append(resourcePath);
            if (!resourcePath.endsWith(SLASH))
                aBuilder.append(SLASH);
            else
                aBuilder.append(SLASH);
        } else {
            aBuilder.append(SLASH + DEFAULT_PING_SUFFIX);
        }

        HttpConversationManager convMngr = new HttpConversationManager(context);
        IHttpConversation conv = null;
        try {
            conv = convMngr.create(new URL(aBuilder.toString()));
        } catch (MalformedURLException e) {
            // A malformed URL still releases the waiting ping, with REST as the channel.
            channel = Channel.REST;
            synchronized (pingRequest) {
                readyToGo = true;
                pingRequest.notifyAll();
            }
        }

        if (conv != null) {

            conv.setMethod(HttpMethod.GET);
            // *** send the ping ***
            conv.setResponseListener(new IResponseListener() {
                public void onResponseReceived(final IReceiveEvent event) throws IOException {

                    int responseStatusCode = event.getResponseStatusCode();

                    writeLog(ClientLogLevel.DEBUG, "Ping response status code: " + responseStatusCode);

                    Map<String, List<String>> headers = event.getResponseHeaders();

                    handleServerRequest(headers);
                }
            });
            // on a communication error resume the waiting ping with empty headers
            conv.setFlowListener(new EmptyFlowListener() {
                @Override
                public void onCommunicationError(final IOException e) {
                    super.onCommunicationError(e);

                    Map<String, List<String>> headers = new HashMap<String, List<String>>();
                    handleServerRequest(headers);
                }
            });

            conv.start();
        }
    }

    /**
     * Stops scanning at the first entry that yields SUP/SMP or gateway; IIS and Apache only set
     * the server type and never stop the scan.
     */
    private static void handleServerRequest(Map<String, List<String>> header) {

        // parse header information to select channel
        boolean shouldContinue = !isChannelDetected;
        Iterator<Map.Entry<String, List<String>>> iter = header.entrySet().iterator();
        // Each key and each value is matched, because the patterns may appear as a header name or
        // as its value.
        while (iter.hasNext() && shouldContinue) {
            Map.Entry<String, List<String>> entry = iter.next();

            String key = entry.getKey();

            // The status line comes with a null key.
            if (key != null) {
                checkSMP(key);
                checkGateway(key);
                checkIIS(key);
                checkApache(key);
            }

            List<String> values = entry.getValue();
            for (String aValue : values) {
                checkSMP(aValue);
                checkGateway(aValue);
                checkIIS(aValue);
                checkApache(aValue);
            } // for: values
            shouldContinue = !isChannelDetected;
        } // for: header entries

        if (!isChannelDetected) { // nothing found - set REST
            channel = Channel.REST;
        }

        // resume synchronous ping method after channel was selected
        synchronized (pingRequest) {
            readyToGo = true;
            pingRequest.notifyAll();
        }
    }

    private static void checkSMP(final String aValue) {
        // check SUP server
        if (!isChannelDetected) {
            // Matches only whole strings ignoring case, so "X-SMP" matches but "X-SMP-Foo" does
            // not.
            if (aValue.equalsIgnoreCase(PATTERN_SUP) || aValue.equalsIgnoreCase(PATTERN_UNWIRED) || aValue.equalsIgnoreCase(PATTERN_SMP)) {
                isChannelDetected = true;
                channel = Channel.REST;
                writeLog(ClientLogLevel.INFO, "found SUP pattern");
            }
        }
    }

    private static void checkGateway(final String aValue) {
        // check gateway server
        if (!isChannelDetected) {
            if (aValue.equalsIgnoreCase(PATTERN_GW_NetWeaver) || aValue.equalsIgnoreCase(PATTERN_GW_J2EE)) {
                isChannelDetected = true;
                channel = Channel.GATEWAY;
                writeLog(ClientLogLevel.INFO, "found gateway pattern");
            }
        }
    }

    private static void checkIIS(final String aValue) {
        // check IIS server
        if (aValue.contains(PATTERN_IIS)) {
            serverType = ServerType.SERVERTYPE_IIS;
            writeLog(ClientLogLevel.INFO, "found IIS pattern");
        }
    }

    private static void checkApache(final String aValue) {
        // check Apache
        if (aValue.equalsIgnoreCase(PATTERN_APACHE)) {
            serverType = ServerType.SERVERTYPE_APACHE;
            writeLog(ClientLogLevel.INFO, "found Apache pattern");
        }
    }

    /**
     * Without supportability every level goes through MAFLogger.e, whatever logLevel is passed.
     */
    private static void writeLog(final ClientLogLevel logLevel, final String message) {
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, message);
        } else {
            smpLogger.log(logLevel, message);
        }
    }
}
