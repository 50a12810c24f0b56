package com.sap.mobile.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.supportability.Logger;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

@RunWith(RobolectricTestRunner.class)
public class HttpsRequestTest {
	private HttpsServer server;
	private X509Certificate cert;
	private Preferences prefs;
	private RequestManager manager;

	@Before
	public void setUp() throws Exception {
		// a self-signed server certificate for localhost, the name the requests use
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		X500Principal name = new X500Principal("CN=localhost");
		// The certificate is valid from 60000 ms before now until 3600000 ms after, so it is
		// already valid when the handshake runs.
		long now = System.currentTimeMillis();
		// Issuer and subject are the same name and the certificate is signed with its own private
		// key, which makes it self-signed; its serial number is 1.
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		// load(null, null) creates an empty in-memory keystore. The entry password "pw" must match
		// the one given to kmf.init, or the key cannot be recovered.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("server", keys.getPrivate(), "pw".toCharArray(), new X509Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "pw".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are supplied; the server asks for no client certificate, and null
		// picks the default trust managers and random source.
		ctx.init(kmf.getKeyManagers(), null, null);

		// Port 0 lets the system choose a free port, and get() reads the actual port from
		// server.getAddress().
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", ex -> {
			byte[] out = "secure".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();

		RequestSupportabilitySettings.getInstance().useSupportability(true, RuntimeEnvironment.getApplication());
		Logger logger = new Logger();
		prefs = new Preferences(RuntimeEnvironment.getApplication(), logger);
		manager = new RequestManager(logger, prefs, new ConnectivityParameters(), 1);
	}

	@After
	public void tearDown() {
		// The trust listener is held through a static setter, so it is cleared here to keep this
		// test's listener from reaching later tests.
		HttpsTrustManager.setTrustManagerListener(null);
		manager.terminate();
		server.stop(0);
	}

	/**
	 * Sends a GET (BaseRequest's default method) to the server and blocks up to 10 s in
	 * Result.await for the outcome.
	 */
	private RequestManagerTest.Result get() throws Exception {
		BaseRequest request = new BaseRequest();
		request.setRequestUrl("https://localhost:" + server.getAddress().getPort() + "/app/Items");
		RequestManagerTest.Result result = new RequestManagerTest.Result();
		request.setListener(result);
		manager.makeRequest(request);
		return result.await();
	}

	@Test
	public void selfSignedServerIsTrustedOnlyThroughTheAppListener() throws Exception {
		RequestManagerTest.Result refused = get();
		assertNotNull(refused.error);
		assertEquals(IRequestStateElement.NETWORK_ERROR, refused.error.getErrorCode());

		// The listener receives the server chain and accepts it only when the leaf certificate
		// equals the one generated in setUp.
		manager.setSSLChallengeListener(chain -> chain[0].equals(cert));
		RequestManagerTest.Result sni = get();
		assertEquals(200, sni.status);
		assertEquals("secure", sni.body);

		// the factory without SNI trusts the same way
		prefs.setBooleanPreference(IPreferences.REQUEST_ENABLE_SNI_TLS_FACTORY, false);
		assertEquals(200, get().status);
	}
}
