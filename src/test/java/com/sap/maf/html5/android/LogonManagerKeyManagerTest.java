/*
 * Checks which logon client certificate the key manager will serve. It refuses to be built when
 * LogonCore holds no certificate, and also when the certificate has expired. It serves only a
 * certificate that is valid now. Each test starts from a LogonCore initialised for "com.test.cert"
 * with its certificate cleared and a fresh RSA key pair. It builds self-signed certificates from
 * that pair with validity windows measured from the current time.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.reg.RegistrationManager;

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
import java.security.cert.X509Certificate;
import java.util.Date;

/** The logon client certificate as AuthProxy gets it: none, an expired one, a valid one. */
@RunWith(RobolectricTestRunner.class)
public class LogonManagerKeyManagerTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        // Supportability is switched on before LogonCore.init, the same order the plug-in uses.
        MAFLogonCoreSupportabilitySettings.getInstance().useSupportability(true, RuntimeEnvironment.getApplication());
        LogonCore.getInstance().init(RuntimeEnvironment.getApplication(), "com.test.cert");
        // Clearing the certificate makes the first check start from the no-certificate case,
        // whatever an earlier test set.
        LogonCore.getInstance().setCertificate(null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A single 1024-bit pair supplies the public key of every certificate and the private key
        // the manager hands out.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /**
     * Self-signed: the same name is issuer and subject, the serial is 1, the window runs from the
     * "from" to the "to" milliseconds, and the signature is SHA256withRSA with the pair's private
     * key.
     */
    private X509Certificate certificate(long from, long to) throws Exception {
        X500Name name = new X500Name("CN=logon user");
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(from), new Date(to), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /**
     * Returns the reason the constructor refused. fail throws, so return null only keeps the
     * compiler satisfied.
     */
    private static LogonManagerKeyManagerException.Reason refusal() {
        try {
            new LogonManagerKeyManager("com.test.cert");
            fail("a key manager without a valid certificate");
            return null;
        } catch (LogonManagerKeyManagerException e) {
            return e.getReason();
        }
    }

    @Test
    public void servesOnlyAValidLogonCertificate() throws Exception {
        assertEquals(LogonManagerKeyManagerException.Reason.NOCERTIFICATE, refusal());

        long now = System.currentTimeMillis();
        // This window ended a day ago (it opened 20 days back), so the manager reports
        // CERTNOTVALID rather than NOCERTIFICATE.
        LogonCore.getInstance().setCertificate(new RegistrationManager.MyX509KeyManager("old", keys.getPrivate(),
                certificate(now - 20 * DAY, now - DAY)));
        assertEquals(LogonManagerKeyManagerException.Reason.CERTNOTVALID, refusal());

        // This window runs from yesterday to tomorrow, so the certificate is valid now.
        X509Certificate valid = certificate(now - DAY, now + DAY);
        LogonCore.getInstance().setCertificate(new RegistrationManager.MyX509KeyManager("new", keys.getPrivate(), valid));
        LogonManagerKeyManager km = new LogonManagerKeyManager("com.test.cert");
        // Whichever alias the manager picks for an RSA client must lead back to exactly that
        // certificate as the whole chain and to the very same private key object.
        String alias = km.chooseClientAlias(new String[] {"RSA"}, null, null);
        assertArrayEquals(new X509Certificate[] {valid}, km.getCertificateChain(alias));
        assertSame(keys.getPrivate(), km.getPrivateKey(alias));
    }
}
