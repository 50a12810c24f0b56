/*
 * Encodes text as a new UTF-8 byte array, the same result StringFunction.toBinary gives.
 */
package com.sap.xscript.core;

import java.nio.charset.StandardCharsets;

public abstract class UTF8
{
    /**
     * UTF-8 encoding of the text.
     */
    public static byte[] toBinary(String value)
    {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
