/*
 * Tests how this app answers federation broadcasts that another package sends, with Robolectric
 * delivering them in-process. Before each test the Federation singleton is bound to the test
 * application. The ask helper sends an ordered broadcast the way another app would and returns the
 * result extras the receivers left behind. errorCode reads a vault error code out of that answer.
 * The tests cover app discovery, the passcode check, certificate export, certificate update and
 * vault deletion. Discovery only lists this app once a vault exists and holds a certificate, so
 * each test creates the vault first.
 */
package com.sap.smp.client.android.federation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sybase.persistence.DataVaultException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** This app's answers to the federation broadcasts of another app of the same signer. */
@RunWith(RobolectricTestRunner.class)
public class FederationBroadcastReceiverTest {
    /**
     * Both ask and the update broadcast send under this permission, so only receivers that hold it
     * get the intent.
     */
    private static final String PERMISSION = "tr.valrizo.fiori.FEDERATION_PERMISSION";
    /**
     * The caller must differ from this app's own package, because the receiver does not answer
     * broadcasts that come from its own app.
     */
    private static final String OTHER = "tr.valrizo.other";
    private Application app;
    private Federation federation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Federation is reached through getInstance and given this test's application before every
        // test, so its calls act on the Robolectric app.
        federation = Federation.getInstance();
        federation.init(app);
    }

    /**
     * Builds a fresh 1024-bit RSA key pair and a self-signed certificate whose subject and issuer
     * are both CN=name. It stores them under the alias name in an in-memory PKCS12 store with the
     * password kspass, and wraps that store in the package's own Certificate type.
     */
    private static Certificate certificate(String name) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair keys = g.generateKeyPair();
        // The validity starts 60000 ms back and ends 86400000 ms (24 hours) ahead, so the
        // certificate is already valid at the moment it is used.
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=" + name), BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L),
                new X500Name("CN=" + name), keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before setKeyEntry; loading with null creates an empty store
        // instead of reading one.
        ks.load(null, null);
        ks.setKeyEntry(name, keys.getPrivate(), "kspass".toCharArray(), new java.security.cert.Certificate[]{cert});
        return new Certificate(ks, "kspass");
    }

    /** An ordered broadcast as another app sends it; returns the result extras after every receiver ran. */
    private Bundle ask(String action, String caller, String pin) {
        // The called package is this app, so the receiver treats the request as addressed to it.
        // The pin may be null for requests that need none.
        Intent intent = new Intent(action).putExtra(".callerPackageName", caller).putExtra(".datavaultPin", pin)
                .putExtra(".calledPackageName", app.getPackageName());
        final AtomicReference<Bundle> result = new AtomicReference<>();
        // The anonymous receiver is the ordered broadcast's final receiver, so it runs after every
        // matching receiver has set its result. The broadcast starts with RESULT_OK and no result
        // data or extras.
        app.sendOrderedBroadcast(intent, PERMISSION, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With true, getResultExtras creates an empty bundle if no receiver set one, so
                // ask never returns null and a missing answer shows up as an empty bundle.
                result.set(getResultExtras(true));
            }
        }, null, Activity.RESULT_OK, null, null);
        // Robolectric queues broadcast delivery on the main looper, so the result is only set
        // after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    /**
     * A missing error object counts as success and gives 0. Otherwise the error's throwable is
     * read as a DataVaultException and its code is returned.
     */
    private static int errorCode(Bundle result) {
        FederationErrorObject error = (FederationErrorObject) result.getSerializable(".errorObject");
        return error == null ? 0 : ((DataVaultException) error.getThrowable()).getErrorCode();
    }

    @Test
    public void answersDiscoveryPasscodeCheckAndCertificateRequestsOfOtherApps() throws Exception {
        // With no vault yet, this app does not offer itself to discovery.
        assertNull(ask(".discoverApplications", OTHER, null).getStringArrayList(".applicationPackageNames"));
        federation.createDataVault("sso12345", null);
        Certificate mine = certificate("me");
        federation.storeCertificateInDataVault("sso12345", mine);

        // After the vault and certificate exist, discovery lists exactly this app's package.
        assertEquals(Arrays.asList(app.getPackageName()),
                ask(".discoverApplications", OTHER, null).getStringArrayList(".applicationPackageNames"));
        // The app's own broadcasts get no answer from its own receiver.
        assertNull(ask(".discoverApplications", app.getPackageName(), null).getStringArrayList(".applicationPackageNames"));

        // A wrong passcode comes back as a DataVaultException with code 5. The right passcode
        // leaves no error object, which errorCode turns into 0.
        assertEquals(5, errorCode(ask(".checkDataVaultPassword", OTHER, "wrong123")));
        assertEquals(0, errorCode(ask(".checkDataVaultPassword", OTHER, "sso12345")));

        // The answer carries the serialized key store and its password; deserializing them lets
        // the test compare the certificate under the alias me with the one it stored.
        Bundle cert = ask(".getCertificate", OTHER, "sso12345");
        KeyStore ks = Federation.Util.deserialize(cert.getByteArray(".keyStoreByteArray"),
                cert.getString(".keyStorePassword").toCharArray());
        assertEquals(mine.keyStore.getCertificate("me"), ks.getCertificate("me"));
    }

    @Test
    public void takesUpdatedCertificatesAndDeletesTheVaultOnReset() throws Exception {
        federation.createDataVault("sso12345", null);
        federation.storeCertificateInDataVault("sso12345", certificate("old"));
        Certificate updated = certificate("new");
        // The update carries the new store serialized with its password and a client list that
        // includes this app. It goes out with plain sendBroadcast because no answer is read.
        Intent update = new Intent(".updateCertificate").putExtra(".callerPackageName", OTHER)
                .putExtra(".datavaultPin", "sso12345")
                .putExtra(".keyStoreByteArray", Federation.Util.serialize(updated.keyStore, "kspass".toCharArray()))
                .putExtra(".keyStorePassword", "kspass")
                .putExtra(".registeredClientsList", new ArrayList<>(Arrays.asList(app.getPackageName())));
        app.sendBroadcast(update, PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        // The vault now holds the certificate under the new alias, read back with the same
        // passcode.
        assertEquals(updated.keyStore.getCertificate("new"),
                federation.getCertificateFromDataVault("sso12345").keyStore.getCertificate("new"));

        // A delete request needs no pin and removes the whole vault, not just the certificate.
        ask(".deleteCertificate", OTHER, null);
        assertFalse(federation.isDataVaultExists());
        // Without a vault the passcode check leaves the extras empty. errorCode would report 0 for
        // that, just as for a right passcode, so the test checks isEmpty instead.
        assertTrue(ask(".checkDataVaultPassword", OTHER, "sso12345").isEmpty());
    }
}
