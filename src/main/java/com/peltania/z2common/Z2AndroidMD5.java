package com.peltania.z2common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Z2AndroidMD5
{
    /**
     * Hashes the first length bytes. Returns null when MD5 is unavailable.
     */
    public static String MD5Encode(byte[] encode, final int length)
    {
        String s = null;

        MessageDigest message;
        try {
            message = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return s;
        }

        message.update(encode, 0, length);
        // Signum 1 keeps the value non-negative. The format pads to 32 digits, keeping a
        // digest's leading zeros.
        s = String.format("%032x", new BigInteger(1, message.digest()));

        return s;
     }
}
