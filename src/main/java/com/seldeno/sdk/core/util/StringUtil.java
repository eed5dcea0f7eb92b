package com.seldeno.sdk.core.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null gives the MD5 of "".
     */
    public static String toMD5(String text) {
        return String.format("%032x", new BigInteger(1, md5(text)));
    }

    /**
     * The MD5 as a decimal number: only digits, so it serves as a file name.
     */
    public static String pathToIntMD5(String path) {
        return new BigInteger(1, md5(path)).toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
