/*
 * Builds a SAML2 configuration for a SAML2 challenge from settings held by the Logon plugin, which
 * it reaches only through reflection, so this class neither compiles against nor requires that
 * plugin. It loads the plugin class by name, gets its instance, and reads the challenge header
 * name, finish endpoint URI and redirect parameter from the returned JSON. Every reflection or
 * JSON failure listed in the catches is logged and swallowed. A config is returned only when both
 * the endpoint and the redirect parameter were read; otherwise the result is null.
 */
package com.sap.mp.cordova.plugins.authProxy;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.httpc.authflows.SAML2Config;
import com.sap.smp.client.httpc.authflows.SAML2ConfigProvider;
import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProxySAML2ConfigProvider implements SAML2ConfigProvider {

    @Override
    public SAML2Config onSAML2Challenge(IReceiveEvent aReceiveEvent) {
        SAML2Config saml2Config = null;

        String authChallengeHeader = null;
        String endpoint = null;
        String redirectParam = null;

        try {
            // A missing class throws ClassNotFoundException, which is logged only at debug level,
            // unlike the other failures, which log a warning and a stack trace.
            Class<?> mafLogonCoreCDVPlugin = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
            Method getInstance = mafLogonCoreCDVPlugin.getMethod("getInstance");
            Method getSAMLSettings = mafLogonCoreCDVPlugin.getMethod("getSAMLSettings");

            // getInstance is static, so it is invoked with a null target; a null instance returns
            // null at once, before any setting is read.
            Object plugin = getInstance.invoke(null);
            if(plugin == null) {
                // Logon is not loaded, so we can't grab the SAML settings from Logon's datavault.
                return null;
            }

            JSONObject settings = (JSONObject)getSAMLSettings.invoke(plugin);
            if(settings != null) {
                //these settings may be missing from the logon json, in which case null is returned
                //and Authproxy does its regular thing
                authChallengeHeader = settings.optString("saml2.web.post.authchallengeheader.name", null);
                AuthProxy.clientLogger.logDebug("AuthProxySAML2ConfigProvider authChallengeHeader: " + authChallengeHeader);
                // getString throws JSONException when the key is absent, so a missing endpoint
                // jumps to the JSONException catch and leaves both endpoint and redirectParam
                // null.
                endpoint = settings.getString("saml2.web.post.finish.endpoint.uri");
                AuthProxy.clientLogger.logDebug("AuthProxySAML2ConfigProvider endpoint: " + endpoint);
                // If only this key is missing, endpoint is already set but redirectParam stays
                // null, so the check below still yields no config.
                redirectParam = settings.getString("saml2.web.post.finish.endpoint.redirectparam");
                AuthProxy.clientLogger.logDebug("AuthProxySAML2ConfigProvider redirectParam: " + redirectParam);
            } else {
                AuthProxy.clientLogger.logDebug("AuthProxySAML2ConfigProvider could not retrieve SAML settings from the Logon plugin.");
            }
        } catch (ClassNotFoundException e) {
            // MAFLogonCoreCDVPlugin isn't loaded by Cordova.
            AuthProxy.clientLogger.logDebug("ClassNotFoundException while trying to get SAML settings from Logon's datavault.");
        } catch (IllegalArgumentException e) {
            AuthProxy.clientLogger.logWarning(
                    "IllegalArgumentException while trying to get SAML settings from Logon's datavault: "
                    + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (IllegalAccessException e) {
            AuthProxy.clientLogger.logWarning(
                    "IllegalAccessException while trying to get SAML settings from Logon's datavault: "
                    + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps an exception thrown inside getInstance or
            // getSAMLSettings; the wrapper is what gets logged.
            AuthProxy.clientLogger.logWarning(
                    "InvocationTargetException while trying to get SAML settings from Logon's datavault: "
                    + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (NoSuchMethodException e) {
            AuthProxy.clientLogger.logWarning(
                    "NoSuchMethodException while trying to get SAML settings from Logon's datavault: "
                    + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (JSONException e) {
            AuthProxy.clientLogger.logWarning(
                    "JSONException while trying to get SAML settings from Logon's datavault: "
                    + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }

        // authChallengeHeader may be null here, since optString defaults it to null; only the
        // endpoint and the redirect parameter are required.
        if(endpoint != null && redirectParam != null) {
            saml2Config = new SAML2Config(authChallengeHeader, endpoint, redirectParam);
        }

        return saml2Config;
    }
}
