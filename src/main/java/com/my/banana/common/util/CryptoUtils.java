package com.my.banana.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one cipher of the app's local caches: AES under a key derived from the given key text.
 * The String form is Base64 on one line, as the readers join a file's lines before decrypting.
 */
public class CryptoUtils {

    private static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            return run(Cipher.ENCRYPT_MODE, data, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            return run(Cipher.DECRYPT_MODE, data, key);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(
                encrypt(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)));
    }

    /** Null when the text is not something this class encrypted under that key. */
    public static String decrypt(String text, String key) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim()),
                    key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
