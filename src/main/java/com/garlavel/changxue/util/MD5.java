/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.garlavel.changxue.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密，结果为32位小写十六进制
 */
public class MD5 {

    public static String encryption(String plain) {
        try {
            // Fixing UTF-8 makes Chinese text hash the same whatever the device's default charset
            // is.
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so every byte prints as exactly two digits: -1 becomes
                // ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this branch is not expected to
            // run; it is rethrown unchecked so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
