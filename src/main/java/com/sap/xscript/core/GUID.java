/*
 * Wraps 16 bytes as a GUID: fromString and newRandom build one, and the toString forms print it as
 * lower-case hex. The array never leaves the object, since each constructor call receives a fresh
 * array and toBinary hands out a clone, so equals and hashCode, which read only the bytes, stay in
 * step.
 */
package com.sap.xscript.core;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * An immutable 16-byte globally unique identifier, held in text order.
 */
public class GUID
{
    private static final SecureRandom random_ = new SecureRandom();

    private final byte[] bytes_;

    private GUID(byte[] bytes)
    {
        bytes_ = bytes;
    }

    /**
     * Reads the 36-character form 8-4-4-4-12 or the 32 hex digits without dashes, in either case.
     */
    public static GUID fromString(String text)
    {
        String hex = text;
        if (text.length() == 36)
        {
            // The dashes must sit exactly at indexes 8, 13, 18 and 23; they are then cut out,
            // leaving 32 hex digits.
            if (text.charAt(8) != '-' || text.charAt(13) != '-' || text.charAt(18) != '-' || text.charAt(23) != '-')
            {
                throw FormatException.badFormat("guid", text);
            }
            hex = text.substring(0, 8) + text.substring(9, 13) + text.substring(14, 18) + text.substring(19, 23) + text.substring(24);
        }
        // A 32-digit form arrives here unchanged; text of any other length fails.
        if (hex.length() != 32)
        {
            throw FormatException.badFormat("guid", text);
        }
        try
        {
            return new GUID(Base16Binary.parse(hex));
        }
        catch (FormatException e)
        {
            // Rethrown so the message names guid and the full input, not the hex with the dashes
            // removed.
            throw FormatException.badFormat("guid", text);
        }
    }

    /**
     * A random GUID (version 4, variant 1).
     */
    public static GUID newRandom()
    {
        byte[] b = new byte[16];
        random_.nextBytes(b);
        // The high nibble of byte 6 becomes 4, the version; the top two bits of byte 8 become 10,
        // the variant.
        b[6] = (byte) ((b[6] & 0x0f) | 0x40);
        b[8] = (byte) ((b[8] & 0x3f) | 0x80);
        return new GUID(b);
    }

    /**
     * A copy of the 16 bytes.
     */
    public byte[] toBinary()
    {
        return bytes_.clone();
    }

    /**
     * The 32 hex digits (lower case) without dashes.
     */
    public String toString32()
    {
        // Base16Binary.format gives upper case, so lower-casing with the root locale yields the
        // canonical lower-case form.
        return Base16Binary.format(bytes_).toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * The canonical form 8-4-4-4-12 in lower case.
     */
    public String toString36()
    {
        String s = toString32();
        return CharBuffer.append9(s.substring(0, 8), "-", s.substring(8, 12), "-", s.substring(12, 16), "-",
            s.substring(16, 20), "-", s.substring(20));
    }

    @Override
    public String toString()
    {
        return toString36();
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof GUID) && Arrays.equals(bytes_, ((GUID) other).bytes_);
    }

    @Override
    public int hashCode()
    {
        return PearsonHashing.hashBinary(bytes_);
    }
}
