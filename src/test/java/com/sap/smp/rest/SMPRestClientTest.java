/*
 * Runs the registration, settings and tracing clients against a local MobilePlatformServer. setUp
 * adds one user and an application with a seeded password policy, builds an SDMRequestManager from
 * connectivity parameters that hold the user's credentials, and wraps it in a ClientConnection
 * whose profile points at the server. Tests register through UserManager, read or write settings
 * through AppSettings, and inspect the requests, connections and uploads the server recorded.
 * Every failure surfaces as an SMPException, and codeOf reduces it to its error code so HTTP
 * statuses and library constants can be compared directly. Supportability is turned off in setUp
 * and turned back on in tearDown.
 */
package com.sap.smp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.request.ConnectivityParameters;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sybase.persistence.DataVault;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SMPRestClientTest {
	private MobilePlatformServer server;
	private SDMConnectivityParameters parameters;
	private SDMRequestManager manager;
	private ClientConnection connection;

	@Before
	public void setUp() throws Exception {
		server = new MobilePlatformServer();
		server.addUser("anna", "secret");
		// The returned map holds the application's policy settings; the two values set here come
		// back through getPasswordPolicy in the settings test.
		Map<String, String> policy = server.addApplication("app1");
		policy.put("PasswordPolicyMinLength", "10");
		policy.put("PasswordPolicyDigitRequired", "true");
		// The SDM stack logs through its own logger and traces with the old E2E trace library.
		CoreServicesSupportabilitySettings.getInstance().useSupportability(false, null);
		parameters = new SDMConnectivityParameters();
		parameters.setUserName("anna");
		parameters.setUserPassword("secret");
		parameters.setBaseUrl(server.url() + "/");
		SDMLogger logger = new SDMLogger();
		manager = new SDMRequestManager(logger, new SDMPreferences(RuntimeEnvironment.getApplication(), logger), parameters, 1);
		connection = new ClientConnection(RuntimeEnvironment.getApplication(), "app1", "default", "sso", manager);
		connection.setConnectionProfile(server.url());
	}

	@After
	public void tearDown() {
		// The request manager is terminated while the server is still open. Supportability is then
		// restored to the on state that one test sets explicitly.
		manager.terminate();
		server.close();
		CoreServicesSupportabilitySettings.getInstance().useSupportability(true, RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the error code of the SMPException the call throws. A normal return fails the test;
	 * the trailing return only satisfies the compiler.
	 */
	private static int codeOf(SMPCall call) {
		try {
			call.run();
		} catch (SMPException e) {
			return e.getErrorCode();
		}
		fail("no SMPException");
		return 0;
	}

	/**
	 * Lets lambdas and method references that throw the checked SMPException be passed to codeOf.
	 */
	interface SMPCall {
		void run() throws SMPException;
	}

	@Test
	public void registerUserCreatesTheConnectionAndDeleteUserRemovesIt() throws Exception {
		UserManager users = new UserManager(connection);
		// registerUser(true) registers synchronously and returns true once the server holds the
		// connection.
		assertTrue(users.registerUser(true));
		String id = users.getApplicationConnectionId();
		assertNotNull(id);
		MobilePlatformServer.Connection registered = server.connections.get(id);
		assertEquals("anna", registered.user);
		assertEquals("Android", registered.properties.get("DeviceType"));
		// The connection profile's route headers go with the registration.
		MobilePlatformServer.Request post = server.requests.get(server.requests.size() - 1);
		assertEquals("POST", post.method);
		// The domain and security configuration given to the ClientConnection constructor travel
		// as these two headers.
		assertEquals("default", post.header("X-SUP-Domain"));
		assertEquals("sso", post.header("X-SUP-SC"));

		// deleteUser removes the server connection and also clears the local id and the registered
		// flag.
		users.deleteUser();
		assertTrue(server.connections.isEmpty());
		assertFalse(users.isUserRegistered());
		assertNull(users.getApplicationConnectionId());
		// Deleting it again finds nothing on the server.
		connection.setAppConnID(id);
		// Putting the old id back makes a second delete reach the server, whose 404 becomes the
		// error code.
		assertEquals(404, codeOf(users::deleteUser));
	}

	@Test
	public void withSupportabilityTheSdmStackDeletesAndReportsMissingSettings() throws Exception {
		CoreServicesSupportabilitySettings.getInstance().useSupportability(true, RuntimeEnvironment.getApplication());
		// Built after supportability is switched on, over the same request manager as the default
		// connection.
		ClientConnection supported = new ClientConnection(RuntimeEnvironment.getApplication(), "app1", "default", "sso", manager);
		supported.setConnectionProfile(server.url());
		UserManager users = new UserManager(supported);
		assertTrue(users.registerUser(true));
		// An unknown setting gives EMPTY_RESPONSE_FROM_SERVER in this mode as well.
		assertEquals(SMPException.EMPTY_RESPONSE_FROM_SERVER, codeOf(() -> new AppSettings(supported).getConfigProperty("d:NoSuchSetting")));
		users.deleteUser();
		assertTrue(server.connections.isEmpty());
	}

	@Test
	public void aWrongPasswordGivesTheUnauthorizedError() throws Exception {
		// The manager was built from these parameters in setUp, so the wrong password is what
		// reaches the server.
		parameters.setUserPassword("wrong");
		UserManager users = new UserManager(connection);
		// The 401 surfaces as the error code, and no connection is left behind on either side.
		assertEquals(401, codeOf(() -> users.registerUser(true)));
		assertFalse(users.isUserRegistered());
		assertTrue(server.connections.isEmpty());

		// Asynchronous registration reports to its listener, and needs one.
		assertEquals(SMPException.REGISTRATION_LISTENER_NULL, codeOf(() -> users.registerUser(false)));
	}

	@Test
	public void appSettingsReadAndUpdateConnectionSettings() throws Exception {
		UserManager users = new UserManager(connection);
		users.registerUser(true);
		String id = users.getApplicationConnectionId();
		AppSettings settings = new AppSettings(connection);
		assertEquals("Android", settings.getConfigProperty("d:DeviceType"));
		// The push endpoint is the server URL, then /Notification/, then the connection id, then a
		// trailing slash.
		assertEquals(server.url() + "/Notification/" + id + "/", settings.getPushEndPoint());
		DataVault.DVPasswordPolicy policy = settings.getPasswordPolicy();
		// The minimum length of 10 and the digit rule come from the policy seeded in setUp; the
		// upper-case rule was never set, so it reads false.
		assertEquals(10, policy.getMinLength());
		assertTrue(policy.getHasDigits());
		assertFalse(policy.getHasUpper());

		HashMap<String, String> update = new HashMap<String, String>();
		// The value holds a less-than sign, so it must be escaped on the way out and read back
		// intact.
		update.put("d:CustomCustom1", "a<b");
		update.put("d:AndroidGcmPushEnabled", "true");
		settings.setConfigProperty(update);
		assertEquals("a<b", server.connections.get(id).properties.get("CustomCustom1"));
		// The boolean setting reaches the server typed as Edm.Boolean, not as a plain string.
		assertEquals("Edm.Boolean", server.connections.get(id).types.get("AndroidGcmPushEnabled"));
		assertEquals("a<b", new AppSettings(connection).getConfigProperty("d:CustomCustom1"));

		// The same update over the request stack returns once the server has merged it.
		Logger logger = new Logger();
		ConnectivityParameters requestParameters = new ConnectivityParameters();
		requestParameters.setUserName("anna");
		requestParameters.setUserPassword("secret");
		RequestManager requests = new RequestManager(logger, new Preferences(RuntimeEnvironment.getApplication(), logger), requestParameters, 1);
		ClientConnection overRequests = new ClientConnection(RuntimeEnvironment.getApplication(), "app1", "default", "sso", requests);
		// Reuses the registered id so the update targets the existing connection without a new
		// registration.
		overRequests.setAppConnID(id);
		overRequests.setConnectionProfile(server.url());
		update.put("d:CustomCustom1", "c");
		new AppSettings(overRequests).setConfigProperty(update);
		requests.terminate();
		assertEquals("c", server.connections.get(id).properties.get("CustomCustom1"));

		// Read-only fields are refused before anything is sent; unknown keys are not found.
		HashMap<String, String> readOnly = new HashMap<String, String>();
		readOnly.put("d:ApplicationConnectionId", "other");
		// Comparing the request count before and after shows the read-only check happens on the
		// client.
		int sent = server.requests.size();
		assertEquals(SMPException.UPDATE_SETTINGS_CONTAINS_READONLY_FIELDS, codeOf(() -> settings.setConfigProperty(readOnly)));
		assertEquals(sent, server.requests.size());
		assertEquals(SMPException.EMPTY_RESPONSE_FROM_SERVER, codeOf(() -> settings.getConfigProperty("d:NoSuchSetting")));
		// An empty setting name is rejected as a null input.
		assertEquals(SMPException.ANY_INPUT_FIELD_NULL, codeOf(() -> settings.getConfigProperty("")));
	}

	@Test
	public void clientConnectionTracesRequestsAndUploadsTheBtx() throws Exception {
		UserManager users = new UserManager(connection);
		users.registerUser(true);
		// startTrace and stopTrace bracket exactly one settings read.
		connection.startTrace();
		new AppSettings(connection).getConfigProperty("d:DeviceType");
		connection.stopTrace();
		// The traced request carried a passport and a correlation id.
		MobilePlatformServer.Request traced = server.requests.get(server.requests.size() - 1);
		assertNotNull(traced.header("SAP-PASSPORT"));
		assertNotNull(traced.header("X-CorrelationID"));

		// The upload sends the recorded trace, which the server keeps in btx.
		connection.uploadTrace();
		assertEquals(1, server.btx.size());
		String btx = server.btx.get(0);
		assertTrue(btx, btx.contains("app1"));
		// The trace lists the method and the full URL of the traced read, addressed by the
		// connection id.
		assertTrue(btx, btx.contains("GET " + server.url() + "/odata/applications/v1/app1/Connections('"
				+ users.getApplicationConnectionId() + "')"));

		// An upload the server refuses raises its status.
		ClientConnection unknownApp = new ClientConnection(RuntimeEnvironment.getApplication(), "app2", "default", "sso", manager);
		unknownApp.setConnectionProfile(server.url());
		// app2 is not known to the server, so the upload is refused with 404.
		assertEquals(404, codeOf(unknownApp::uploadTrace));
	}

	@Test
	public void aBtxUploadThatGetsNoResponseFails() throws Exception {
		connection.startTrace();
		connection.stopTrace();
		// With the server closed, the upload gets no response at all, and that case surfaces as
		// the code checked here.
		server.close();
		assertEquals(70012, codeOf(connection::uploadTrace));
	}

	@Test
	public void aMissingCustomizationBundleDoesNotSpoilTheNextSettingsRead() throws Exception {
		new UserManager(connection).registerUser(true);
		AppSettings settings = new AppSettings(connection);
		// A missing bundle gives 404, and the settings read that follows must still succeed on the
		// same AppSettings.
		assertEquals(404, codeOf(() -> settings.getCustomizationResourceBundle("missing.zip")));
		assertEquals("Android", settings.getConfigProperty("d:DeviceType"));
	}
}
