/*
 * Hashes UTF-8 text with MD5 and returns lower-case hex; any failure also yields "".
 */
package com.my.banana.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 of a text as 32 lower-case hex digits; "" for null. */
public class HashUtil {

    public static String hash(String text) {
        if (text == null) return "";
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Formatter prints negative bytes unsigned, so each byte takes exactly two digits.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
