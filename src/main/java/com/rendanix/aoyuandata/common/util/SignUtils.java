/*
 * Returns the MD5 digest of the text's UTF-8 bytes as 32 lowercase hex digits.
 */
package com.rendanix.aoyuandata.common.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 signature of a text, used as a cache key.
 */
public class SignUtils {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the digest as a positive number, and %032x restores the leading zeros
            // that BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
