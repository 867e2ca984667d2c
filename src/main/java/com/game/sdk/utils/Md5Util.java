/*
 * Provides an MD5 hex digest of a string's UTF-8 bytes, and random strings of letters and digits
 * drawn from one Random shared by all callers.
 */
package com.game.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Md5Util {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0-255 and printed as two lowercase hex digits, so byte -1
                // gives ff and 10 gives 0a; the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String createRandomStr1(int length) {
        return randomFrom(CHARS, length);
    }

    private static String randomFrom(String base, int length) {
        StringBuilder sb = new StringBuilder(length);
        // Each position is picked independently from the 62 characters; a length of 0 gives an
        // empty string.
        for (int i = 0; i < length; i++) {
            sb.append(base.charAt(RANDOM.nextInt(base.length())));
        }
        return sb.toString();
    }
}
