/*
 * Tests PrivateDataVault on Robolectric: storing and reading entries, locking and unlocking, the
 * retry limit, password changes, each password-policy rule, expiry and the lock timeout. Each test
 * creates its own vault under its own name and uses both the static lookups (createVault,
 * getVault, vaultExists) and the vault's own methods. assertCode checks the error code that a
 * failing call raises. setUp first points the vault code at this test's application, so its
 * storage belongs to that application. The time-based tests move the clock with ShadowSystemClock
 * instead of waiting.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;

import com.sybase.persistence.DataVault.DVPasswordPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PrivateDataVaultTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrivateDataVault.init(app);
    }

    /**
     * Passes only when the call throws DataVaultException with this code, and uses the exception's
     * message as the assertion message. It returns the exception so that a caller can read the
     * policy it carries. A call that returns normally fails the test; the trailing return null is
     * never reached, because fail throws.
     */
    static DataVaultException assertCode(int code, Runnable call) {
        try {
            call.run();
        } catch (DataVaultException e) {
            assertEquals(e.getMessage(), code, e.getErrorCode());
            return e;
        }
        fail("no DataVaultException " + code);
        return null;
    }

    private static char[] pw(String s) {
        return s.toCharArray();
    }

    @Test
    public void storesLocksUnlocksAndDeletesAtRetryLimit() {
        DVPasswordPolicy policy = new DVPasswordPolicy();
        policy.setRetryLimit(3);
        PrivateDataVault vault = PrivateDataVault.createVault("app1", pw("Secret1"));
        assertFalse(vault.isLocked());
        vault.setPasswordPolicy(policy);
        vault.setString("user", "alice");
        vault.setValue("key", new byte[] {1, 2, 3});
        // Creating a vault under a name that already exists raises 51 (tried here with a null
        // password).
        assertCode(51, () -> PrivateDataVault.createVault("app1", null));

        // Reads the vault's table directly to check that neither the key name nor the value is
        // stored as plain text. ISO-8859-1 maps every byte to one char, so any blob decodes, and
        // the bytes of "alice" would show up as that substring.
        Cursor rows = PrivateVaultDatabase.getInstance(app).getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT,
            new String[] {"item_key", "item_value"}, null, null, null, null, null);
        while (rows.moveToNext()) {
            assertFalse(rows.getString(0).contains("user"));
            assertFalse(new String(rows.getBlob(1), java.nio.charset.StandardCharsets.ISO_8859_1).contains("alice"));
        }
        rows.close();

        vault.lock();
        assertTrue(PrivateDataVault.getVault("app1").isLocked());
        assertCode(8, () -> vault.getString("user"));
        vault.unlock(pw("Secret1"));
        assertEquals("alice", vault.getString("user"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("key"));
        // A key that was never set reads as null, while reading a string entry through getValue
        // raises 12.
        assertNull(vault.getString("other"));
        assertCode(12, () -> vault.getValue("user"));

        vault.lock();
        assertCode(5, () -> vault.unlock(pw("Secret2")));
        assertCode(5, () -> vault.unlock(null));
        vault.unlock(pw("Secret1"));  // a right password starts the count anew
        vault.lock();
        // The retry limit is 3 and the count has just restarted, so two failures leave the vault
        // in place and the third deletes it. After that, both the old object and getVault raise 3,
        // even with the right password.
        assertCode(5, () -> vault.unlock(pw("x")));
        assertCode(5, () -> vault.unlock(pw("y")));
        assertTrue(PrivateDataVault.vaultExists("app1"));
        assertCode(5, () -> vault.unlock(pw("z")));
        assertFalse(PrivateDataVault.vaultExists("app1"));
        assertCode(3, () -> vault.unlock(pw("Secret1")));
        assertCode(3, () -> PrivateDataVault.getVault("app1"));
    }

    @Test
    public void changedPasswordKeepsValuesAndFollowsPolicy() {
        DVPasswordPolicy policy = new DVPasswordPolicy();
        policy.setMinLength(8);
        PrivateDataVault vault = PrivateDataVault.createVault("app2", pw("Old12345"));
        vault.setPasswordPolicy(policy);
        vault.setString("user", "bob");
        vault.lock();
        // modifyPassword accepts the old password on a locked vault and leaves it unlocked with
        // its values kept, as the next read shows.
        vault.modifyPassword(pw("Old12345"), pw("New12345"));
        assertEquals("bob", vault.getString("user"));
        vault.lock();
        assertCode(5, () -> vault.unlock(pw("Old12345")));
        vault.unlock(pw("New12345"));

        // A 5-character new password breaks the minimum of 8 and raises 57; the exception carries
        // the policy in force.
        DataVaultException e = assertCode(57, () -> vault.modifyPassword(pw("New12345"), pw("short")));
        assertEquals(8, e.getDvPasswordPolicy().getMinLength());
        // A wrong old password raises 5 and leaves the password unchanged, since New12345 still
        // unlocks the vault below.
        assertCode(5, () -> vault.modifyPassword(pw("wrong"), pw("Other1234")));
        vault.lock();
        vault.unlock(pw("New12345"));
        assertEquals("bob", vault.getString("user"));
    }

    @Test
    public void defaultPasswordOpensOnlyWhilePolicyAllowsIt() {
        PrivateDataVault vault = PrivateDataVault.createVault("app3", null);
        assertTrue(vault.isDefaultPasswordUsed());
        vault.setString("k", "v");
        vault.lock();
        vault.unlock(null);
        assertEquals("v", vault.getString("k"));

        DVPasswordPolicy policy = new DVPasswordPolicy();
        policy.setIsDefaultPasswordAllowed(false);
        vault.setPasswordPolicy(policy);
        vault.lock();
        // Once the policy forbids the default password, unlock(null) raises 57 and the vault stays
        // locked; an empty new password is refused in the same way.
        DataVaultException e = assertCode(57, () -> vault.unlock(null));
        assertFalse(e.getDvPasswordPolicy().getIsDefaultPasswordAllowed());
        assertTrue(vault.isLocked());
        assertCode(57, () -> vault.modifyPassword(null, new char[0]));

        // Changing away from the default password, with null as the old one, works even while the
        // vault is locked, and it leaves the vault unlocked with its values.
        vault.modifyPassword(null, pw("Custom1"));
        assertFalse(vault.isDefaultPasswordUsed());
        assertEquals("v", vault.getString("k"));
    }

    @Test
    public void eachPolicyRuleAlone() {
        PrivateDataVault vault = PrivateDataVault.createVault("app4", pw("start"));
        // One-element holder: check writes each accepted password into it, so the next rule starts
        // from that password as the old one.
        String[] current = {"start"};
        // Each check sets a fresh policy with just one rule, so earlier rules stop applying. For
        // example, abcde1 is accepted under the digit rule and then refused under the upper-case
        // rule.
        check(vault, current, p -> p.setMinLength(6), "abc12", "abcd12");
        check(vault, current, p -> p.setHasDigits(true), "abcdef", "abcde1");
        check(vault, current, p -> p.setHasUpper(true), "abcde1", "Abcde1");
        check(vault, current, p -> p.setHasLower(true), "ABCDE1", "ABCDe1");
        check(vault, current, p -> p.setHasSpecial(true), "Abcde1", "Abc-e1");
        // aabbab has 2 distinct characters against the minimum of 4; aabbcd has 4.
        check(vault, current, p -> p.setMinUniqueChars(4), "aabbab", "aabbcd");
        check(vault, current, p -> p.setIsDefaultPasswordAllowed(false), null, "x");
    }

    private static void check(PrivateDataVault vault, String[] current, Consumer<DVPasswordPolicy> rule, String bad,
            String good) {
        DVPasswordPolicy policy = new DVPasswordPolicy();
        rule.accept(policy);
        vault.setPasswordPolicy(policy);
        assertNotNull(assertCode(57, () -> vault.modifyPassword(pw(current[0]), bad == null ? null : pw(bad)))
            .getDvPasswordPolicy());
        vault.modifyPassword(pw(current[0]), pw(good));
        current[0] = good;
    }

    @Test
    // The vault reads the wall clock: instrumented, it follows Robolectric's clock.
    @Config(instrumentedPackages = "com.sybase.persistence")
    public void passwordExpiresAfterExpirationDays() {
        DVPasswordPolicy policy = new DVPasswordPolicy();
        policy.setExpirationDays(1);
        PrivateDataVault vault = PrivateDataVault.createVault("app5", pw("Pass1234"));
        vault.setPasswordPolicy(policy);
        vault.lock();
        // At 12 hours, within the one-day expiry, the password still opens the vault. Thirteen
        // more hours make 25, and unlock then raises 57 with the expiration days while the vault
        // stays locked. The expired password can still be changed.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        vault.unlock(pw("Pass1234"));
        vault.lock();
        ShadowSystemClock.advanceBy(Duration.ofHours(13));
        assertEquals(1, assertCode(57, () -> vault.unlock(pw("Pass1234"))).getDvPasswordPolicy().getExpirationDays());
        assertTrue(vault.isLocked());
        vault.modifyPassword(pw("Pass1234"), pw("Pass5678"));
        vault.lock();
        vault.unlock(pw("Pass5678"));
    }

    @Test
    public void lockTimeoutLocksAfterInactivity() {
        PrivateDataVault vault = PrivateDataVault.createVault("app6", pw("Pass1234"));
        // A 60-second timeout: the read at 45 seconds restarts it, so at 90 seconds the vault is
        // still unlocked, and 61 more seconds lock it.
        vault.setLockTimeout(60);
        vault.setString("k", "v");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        assertEquals("v", vault.getString("k"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        assertFalse(vault.isLocked());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertTrue(vault.isLocked());
        assertCode(8, () -> vault.getString("k"));
        assertEquals(60, vault.getLockTimeout());
    }
}
