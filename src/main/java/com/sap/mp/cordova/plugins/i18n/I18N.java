/*
 * Handles a Cordova getMessages action that reads one properties file per requested language from
 * the app's bundled www assets and returns their raw text to JavaScript. execute builds each path
 * with getFilePath, loads it with readPropertiesFile, and collects the results into one JSON
 * object keyed by language, sent back as a single OK result.
 */
package com.sap.mp.cordova.plugins.i18n;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class I18N extends SMPBasePlugin {

    static ClientLogger clientLogger = null;
    static String LOGGER_TAG = "SMP_I18N";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The logger is static, so it is shared by all instances and reset by each initialize
        // call.
        clientLogger = super.getLogger(LOGGER_TAG);
    }

    /**
    * Executes the request and sends the PluginResult through the callback context.
    * @param action          The action to execute.
    * @param args            JSONArray of arguments for the plugin.
    * @param callbackContext The callback id used when calling back into JavaScript.
    *
    * @return                Whether the action was handled.
    */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;

        if ("getMessages".equals(action)) {
            // Argument 0 is the array of language codes, 1 the resource root and 2 the file base
            // name; a missing or wrongly typed argument throws JSONException out of execute.
            JSONArray langauges = args.getJSONArray(0);
            String resourcesRoot = args.getString(1);
            String propsBaseName = args.getString(2);
            JSONObject propertyFiles = new JSONObject();
            for (int i = 0; i < langauges.length(); i++) {
                String lang = langauges.getString(i);
                String resourceFileName = getFilePath(lang, resourcesRoot, propsBaseName);
                String propsFile = readPropertiesFile(resourceFileName);
                if (propsFile != null) {
                    // Keys are the language strings as passed, so a repeated language overwrites
                    // its earlier entry with the same file text.
                    propertyFiles.put(lang, propsFile);
                }
            }
            PluginResult pr = new PluginResult(PluginResult.Status.OK, propertyFiles);
            callbackContext.sendPluginResult(pr);
        } else {
            // Any other action name returns false to tell Cordova the action was not handled.
            result = false;
        }
        return result;
    }

    private String getFilePath(String lang, String resourcesRoot, String propsBaseName) {
        String filePath;
        // For example, lang "de", root "i18n" and base "messages" give
        // "i18n/messages_de.properties", while a null or empty lang gives
        // "i18n/messages.properties".
        if ((lang != null) && (lang.length() > 0)) {
            filePath = resourcesRoot + "/" + propsBaseName + "_" + lang + ".properties";
        } else {
            filePath = resourcesRoot + "/" + propsBaseName + ".properties";
        }
        return filePath;
    }

    private String readPropertiesFile(String propsFile) {
        InputStream input = null;
        StringBuilder sb = new StringBuilder(1024);

        try {
            // The path is resolved inside the APK's assets under "www/".
            input = cordova.getActivity().getAssets().open("www/" + propsFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charset.defaultCharset()));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so every line, including the last, ends with a
                // single "\n".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // If the asset cannot be opened or read, the error is logged and whatever text was
            // read so far is returned, which is empty on a failed open.
            logStackTrace(clientLogger, e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logStackTrace(clientLogger, e);
                }
            }
        }

        return sb.toString();
    }

}
