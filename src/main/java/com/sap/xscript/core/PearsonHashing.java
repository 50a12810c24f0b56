/*
 * hashBinary and hashString share one permutation table built once at class load. Each runs four
 * passes over its input and packs the final table step of each pass into one byte of the int
 * result, pass 0 in the top byte; hashString differs only in feeding two bytes per char.
 * GUID.hashCode relies on hashBinary.
 */
package com.sap.xscript.core;

/**
 * Pearson hashing: each input byte steps through a fixed permutation of 0..255. Four passes,
 * started from different first bytes, give the four bytes of a 32-bit hash. The table is built
 * once from a fixed seed, so equal inputs hash alike in every process.
 */
public abstract class PearsonHashing
{
    private static final int[] TABLE = table();

    private static int[] table()
    {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++)
        {
            t[i] = i;
        }
        // Fisher-Yates shuffle driven by a fixed linear congruential sequence.
        long seed = 0x2545F491L;
        for (int i = 255; i > 0; i--)
        {
            seed = (seed * 6364136223846793005L + 1442695040888963407L);
            // seed >>> 33 keeps 31 high bits and is never negative, so j always falls in 0..i and
            // each swap keeps the table a permutation.
            int j = (int) ((seed >>> 33) % (i + 1));
            int x = t[i];
            t[i] = t[j];
            t[j] = x;
        }
        return t;
    }

    /**
     * Hash of the bytes (0 for null).
     */
    public static int hashBinary(byte[] value)
    {
        if (value == null)
        {
            return 0;
        }
        int result = 0;
        for (int pass = 0; pass < 4; pass++)
        {
            // Each pass starts from the length plus the pass number, so the four passes differ,
            // and an empty array still yields four table entries.
            int h = TABLE[(value.length + pass) & 255];
            for (byte b : value)
            {
                // Masking with 255 turns a signed byte into 0..255, keeping h a valid table index.
                h = TABLE[h ^ (b & 255)];
            }
            result = (result << 8) | h;
        }
        return result;
    }

    /**
     * Hash of the text, taking each char as its low and high byte (0 for null).
     */
    public static int hashString(String value)
    {
        if (value == null)
        {
            return 0;
        }
        int n = value.length();
        int result = 0;
        for (int pass = 0; pass < 4; pass++)
        {
            int h = TABLE[(n + pass) & 255];
            for (int i = 0; i < n; i++)
            {
                char c = value.charAt(i);
                h = TABLE[h ^ (c & 255)];
                // A char shifted right by 8 is already 0..255, so the high byte needs no mask.
                h = TABLE[h ^ (c >> 8)];
            }
            result = (result << 8) | h;
        }
        return result;
    }
}
