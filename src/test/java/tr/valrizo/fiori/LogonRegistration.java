/*
 * Takes the Logon plug-in through registration against a MobilePlatformServer. The server first
 * gets the user and a new application. Then initWithApplicationId, registerWithContext and
 * persistRegistration run in that order, and each must succeed within 20 seconds. The new
 * connection id is found by comparing the server's connections before and after.
 */
package tr.valrizo.fiori;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import tr.valrizo.fiori.server.MobilePlatformServer;

/** Registers the app with the mobile platform server stand-in the way the page does, through the Logon plug-in. */
public final class LogonRegistration {
    public static final String LOGON = "MAFLogonCoreCDVPlugin";

    private LogonRegistration() {
    }

    private static void ok(CordovaHarness harness, String action, String args) throws Exception {
        String result = harness.await(harness.exec(LOGON, action, args), 20000);
        assertTrue(action + ": " + result, result.startsWith("S"));
    }

    /**
     * Counts across all tests in the process, giving app1, app2 and so on.
     */
    private static int registrations;

    /**
     * Registers user/password for a new application and opens its secure store with the default passcode. Each call
     * uses an application id of its own: Logon keeps its stores in the process. Returns the new connection id.
     */
    public static String register(CordovaHarness harness, MobilePlatformServer server, String user, String password) throws Exception {
        Set<String> known = new HashSet<>(server.connections.keySet());
        String appId = "app" + (++registrations);
        server.addUser(user, password);
        server.addApplication(appId);
        String port = server.url().substring(server.url().lastIndexOf(':') + 1);
        ok(harness, "initWithApplicationId", "[" + JSONObject.quote(appId) + "]");
        // The context is a JSON object passed as a single JSON string argument, hence the second
        // round of quoting.
        String context = "{\"serverHost\":\"127.0.0.1\",\"serverPort\":" + port + ",\"https\":false,\"user\":" + JSONObject.quote(user)
                + ",\"password\":" + JSONObject.quote(password) + ",\"communicatorId\":\"REST\",\"registrationServiceVersion\":\"latest\"}";
        ok(harness, "registerWithContext", "[" + JSONObject.quote(context) + "]");
        ok(harness, "persistRegistration", "[" + JSONObject.quote("{\"passcode\":null,\"policyContext\":null}") + "]");
        for (String connectionId : server.connections.keySet()) {
            if (!known.contains(connectionId)) {
                return connectionId;
            }
        }
        throw new AssertionError("no connection registered");
    }
}
