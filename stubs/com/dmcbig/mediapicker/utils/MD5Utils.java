// Stand-in for the file-MD5 helper the app reaches through MediaPicker's utils package (com.dmcbig.mediapicker).
package com.dmcbig.mediapicker.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class MD5Utils {

    /** Copies src to dst with 16 random bytes appended, so dst plays the same but hashes differently. */
    public static boolean copyWithNewMd5(String src, String dst) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.write(nonce);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Lower-case hex MD5 of the file, or "" when it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
