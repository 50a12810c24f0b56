/*
 * Keeps one process-wide set of policy strings and turns them into a data vault password policy on
 * demand. setPasswordPolicy replaces the stored strings, and getEffectiveDVPasswordPolicy starts
 * from fixed defaults and then applies each key that is present and parses. Both methods are
 * synchronized on the class, so a reader never sees a half-replaced policy.
 */
package com.sap.smp.client.android.federation;

import com.sybase.persistence.DataVault;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the password policy of the SSO passcode, the password of the data vault that the
 * federated apps share. The policy comes as strings keyed by the policy names
 * (FederationProvider.ANDROID_FEDERATION_POLICY_DETAILS); the effective policy is the default one
 * of the federation data vault with those values put over it.
 */
public final class SSOPasscodeHelper {

	/**
	 * Shared by every caller in the process and touched only inside the synchronized static
	 * methods, which is why intValue and boolValue need no lock of their own.
	 */
	private static final Map<String, String> passwordPolicy = new HashMap<String, String>();

	private SSOPasscodeHelper() {
	}

	/**
	 * Sets the policy of the SSO passcode in place of the one set before.
	 */
	public static synchronized void setPasswordPolicy(Map<String, String> policy) {
		// Clearing first drops any key of the previous policy that the new one lacks, and a null
		// policy leaves the map empty so only the defaults apply; the entries are copied, so later
		// changes to the caller's map have no effect.
		passwordPolicy.clear();
		if (policy != null) {
			passwordPolicy.putAll(policy);
		}
	}

	/**
	 * Returns the data vault password policy that the SSO passcode must follow: retry limit 10 and
	 * minimum length 8 (the federation data vault's defaults) unless the set policy says otherwise.
	 */
	public static synchronized DataVault.DVPasswordPolicy getEffectiveDVPasswordPolicy() {
		DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
		// The defaults are set before the overrides below, so a present, numeric retryLimit or
		// minLength key replaces them.
		policy.setRetryLimit(10);
		policy.setMinLength(8);

		Integer i;
		if ((i = intValue("expirationDays")) != null)
			policy.setExpirationDays(i);
		policy.setHasDigits(boolValue("hasDigits"));
		policy.setHasLower(boolValue("hasLowerCaseLetters"));
		policy.setHasSpecial(boolValue("hasSpecialLetters"));
		policy.setHasUpper(boolValue("hasUpperCaseLetters"));
		policy.setIsDefaultPasswordAllowed(boolValue("defaultAllowed"));
		if ((i = intValue("lockTimeout")) != null)
			policy.setLockTimeout(i);
		if ((i = intValue("minLength")) != null)
			policy.setMinLength(i);
		if ((i = intValue("minUniqueChars")) != null)
			policy.setMinUniqueChars(i);
		if ((i = intValue("retryLimit")) != null)
			policy.setRetryLimit(i);
		return policy;
	}

	/**
	 * @return null when the key is not set or its value is no number.
	 */
	private static Integer intValue(String key) {
		String value = passwordPolicy.get(key);
		if (value == null) {
			return null;
		}
		try {
			// Surrounding spaces are ignored, so " 12 " gives 12, while "8.5" or "abc" gives null
			// and the default value stays.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return null when the key is not set, which leaves the policy's own value.
	 */
	private static Boolean boolValue(String key) {
		String value = passwordPolicy.get(key);
		// After trimming, only "true" in any case counts as true: " TRUE " gives true and "yes"
		// gives false.
		return value == null ? null : Boolean.valueOf(value.trim());
	}
}
