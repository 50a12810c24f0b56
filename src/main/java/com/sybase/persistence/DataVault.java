/*
 * Gathers what the vault classes of this package share. It holds the password policy type and
 * checks a password against a policy, returning a message rather than throwing. It converts
 * between bytes and the hexadecimal item keys and between strings and UTF-8 bytes, treating null
 * as null. The policy is only read here; callers decide when to check it and what to do with a
 * violation.
 */
package com.sybase.persistence;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the data vaults: the password policy, the check of a password against it, and the encodings
 * that the vault implementations share.
 */
public abstract class DataVault
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Lower-case digits, so keys made here are always lower case.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Initialization vector of the AES/CFB cipher of the legacy vaults.
     */
    static final byte[] m_abInitializationVectorStart = {
        (byte) 0x5c, (byte) 0x1e, (byte) 0x93, (byte) 0x27, (byte) 0xd4, (byte) 0x60, (byte) 0x0b, (byte) 0xa8,
        (byte) 0x71, (byte) 0xe2, (byte) 0x3f, (byte) 0x96, (byte) 0x4d, (byte) 0xc5, (byte) 0x18, (byte) 0xb0 };

    /**
     * Value stored encrypted with the vault key in the legacy vaults: it decrypts to itself only with the right key.
     */
    static final byte[] PASSWORD_CHECK_VALUE = encodeString("DataVault password check value");

    /**
     * The rules a vault password must follow. A new policy allows everything: no minimum length, no required
     * characters, the default password allowed, no retry limit, no lock timeout and no expiration.
     */
    public static class DVPasswordPolicy
    {
        /**
         * Zero values and true for the default password mean no restriction, matching the class
         * comment.
         */
        private int expirationDays = 0;
        private boolean hasDigits = false;
        private boolean hasLower = false;
        private boolean hasSpecial = false;
        private boolean hasUpper = false;
        private boolean isDefaultPasswordAllowed = true;
        private int lockTimeout = 0;
        private int minLength = 0;
        private int minUniqueChars = 0;
        private int retryLimit = 0;

        public DVPasswordPolicy()
        {
        }

        /** @param days Days after which a password must be changed; 0 for never. */
        public void setExpirationDays(int days) { expirationDays = days; }
        public int getExpirationDays() { return expirationDays; }

        /** A {@code null} flag leaves the flag as it is; so do the other flag setters. */
        public void setHasDigits(Boolean value) { if (value != null) hasDigits = value; }
        public boolean getHasDigits() { return hasDigits; }

        public void setHasLower(Boolean value) { if (value != null) hasLower = value; }
        public boolean getHasLower() { return hasLower; }

        /** Special characters are all but letters and digits. */
        public void setHasSpecial(Boolean value) { if (value != null) hasSpecial = value; }
        public boolean getHasSpecial() { return hasSpecial; }

        public void setHasUpper(Boolean value) { if (value != null) hasUpper = value; }
        public boolean getHasUpper() { return hasUpper; }

        public void setIsDefaultPasswordAllowed(Boolean value) { if (value != null) isDefaultPasswordAllowed = value; }
        public boolean getIsDefaultPasswordAllowed() { return isDefaultPasswordAllowed; }

        /** @param seconds Seconds without access after which the vault locks; 0 for never. */
        public void setLockTimeout(int seconds) { lockTimeout = seconds; }
        public int getLockTimeout() { return lockTimeout; }

        public void setMinLength(int length) { minLength = length; }
        public int getMinLength() { return minLength; }

        public void setMinUniqueChars(int count) { minUniqueChars = count; }
        public int getMinUniqueChars() { return minUniqueChars; }

        /** @param limit Wrong passwords in a row after which the vault is deleted; 0 for no limit. */
        public void setRetryLimit(int limit) { retryLimit = limit; }
        public int getRetryLimit() { return retryLimit; }
    }

    /**
     * Tells which rule of the policy a password breaks.
     *
     * @param password The password; {@code null} or empty for the default password.
     * @return A message naming the broken rule, or {@code null} if the password follows the policy.
     */
    static String getPolicyViolation(char[] password, DVPasswordPolicy policy)
    {
        // The default password skips every other rule, so only isDefaultPasswordAllowed applies to
        // it.
        if (password == null || password.length == 0)
            return policy.getIsDefaultPasswordAllowed() ? null : "The default password is not allowed.";

        boolean digit = false, lower = false, upper = false, special = false;
        Set<Character> unique = new HashSet<Character>();
        for (char c : password)
        {
            unique.add(c);
            // Each character falls into the first class that matches. A letter that is neither
            // lower nor upper case counts as no class at all, while a space or punctuation counts
            // as special.
            if (Character.isDigit(c))
                digit = true;
            else if (Character.isLowerCase(c))
                lower = true;
            else if (Character.isUpperCase(c))
                upper = true;
            else if (!Character.isLetter(c))
                special = true;
        }

        // The rules are checked in this order and only the first broken one is reported: with
        // minimum length 8 and digits required, "abc" gets the length message, not the digit one.
        if (password.length < policy.getMinLength())
            return "The password must have at least " + policy.getMinLength() + " characters.";
        if (policy.getHasDigits() && !digit)
            return "The password must contain a digit.";
        if (policy.getHasLower() && !lower)
            return "The password must contain a lower case letter.";
        if (policy.getHasUpper() && !upper)
            return "The password must contain an upper case letter.";
        if (policy.getHasSpecial() && !special)
            return "The password must contain a special character.";
        // Repeats count once: "aaaa" has one unique character.
        if (unique.size() < policy.getMinUniqueChars())
            return "The password must have at least " + policy.getMinUniqueChars() + " different characters.";
        return null;
    }

    /**
     * @return The bytes as a string of hexadecimal digits (the form of item keys in the vault tables).
     */
    static String byteArrayToHashKey(byte[] bytes)
    {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask after the shift drops the sign extension of negative bytes, so (byte) 0xff
            // gives "ff" and {0x0a, (byte) 0xff} gives "0aff".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * @return The bytes of a key made by {@link #byteArrayToHashKey(byte[])}.
     */
    static byte[] hashKeyToByteArray(String hashKey) throws DataVaultException
    {
        // Each byte takes two digits, so an odd length cannot be a key; this and any
        // non-hexadecimal digit throw code 2.
        if (hashKey.length() % 2 != 0)
            throw new DataVaultException("Invalid key: " + hashKey, 2);

        byte[] bytes = new byte[hashKey.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Character.digit also accepts upper-case digits, so "0AFF" parses to the same bytes
            // as "0aff".
            int high = Character.digit(hashKey.charAt(2 * i), 16), low = Character.digit(hashKey.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                throw new DataVaultException("Invalid key: " + hashKey, 2);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    static byte[] encodeString(String value)
    {
        // Null passes through as null in both directions, so an absent value stays absent.
        return value == null ? null : value.getBytes(UTF8);
    }

    static String decodeString(byte[] value)
    {
        return value == null ? null : new String(value, UTF8);
    }
}
