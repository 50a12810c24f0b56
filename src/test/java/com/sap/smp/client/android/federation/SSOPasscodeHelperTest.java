/*
 * Checks that SSOPasscodeHelper keeps a static password policy given as strings and builds the
 * effective vault policy from it. Values that are given override the defaults, a value that cannot
 * be parsed keeps its default, and each new policy fully replaces the previous one instead of
 * merging with it.
 */
package com.sap.smp.client.android.federation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybase.persistence.DataVault;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SSOPasscodeHelperTest {

    /** The effective policy: the federation vault's defaults, the given values over them; a new policy replaces the old. */
    @Test
    public void effectivePolicyPutsTheGivenValuesOverTheDefaults() {
        Map<String, String> policy = new HashMap<>();
        policy.put("minLength", "6");
        policy.put("hasDigits", "true");
        policy.put("hasUpperCaseLetters", "false");
        policy.put("defaultAllowed", "false");
        policy.put("lockTimeout", "300");
        // "x" is not a number, so the retry limit stays at its default of 10.
        policy.put("retryLimit", "x");
        SSOPasscodeHelper.setPasswordPolicy(policy);
        DataVault.DVPasswordPolicy p = SSOPasscodeHelper.getEffectiveDVPasswordPolicy();
        assertEquals(6, p.getMinLength());
        assertTrue(p.getHasDigits());
        assertFalse(p.getHasUpper());
        assertFalse(p.getIsDefaultPasswordAllowed());
        assertEquals(300, p.getLockTimeout());
        assertEquals(10, p.getRetryLimit());

        Map<String, String> other = new HashMap<>();
        other.put("retryLimit", "3");
        // Only retryLimit is given here; the earlier minLength, hasDigits and defaultAllowed
        // values are dropped and fall back to 8, false and true.
        SSOPasscodeHelper.setPasswordPolicy(other);
        p = SSOPasscodeHelper.getEffectiveDVPasswordPolicy();
        assertEquals(3, p.getRetryLimit());
        assertEquals(8, p.getMinLength());
        assertFalse(p.getHasDigits());
        assertTrue(p.getIsDefaultPasswordAllowed());
    }
}
