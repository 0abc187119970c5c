/*
 * Turns text into a lower-case hex MD5 string, so that a hash is sent instead of the plain value.
 */
package com.norvilia.withme.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes sent to the server in place of plain values (passwords).
 */
public class RequestSigner {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text; null when there is no text (a QQ or
     * WeChat sign-in without a mobile has no password).
     */
    public static String md5(String text) {
        if (text == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255
                // and prints as "ff". "%02x" pads 10 to "0a", so the 16 digest bytes always give
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
