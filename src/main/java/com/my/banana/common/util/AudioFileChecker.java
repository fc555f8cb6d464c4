/*
 * Checks whether a file starts like MP3 or WAV by reading its first four bytes, without decoding
 * any audio.
 */
package com.my.banana.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Whether a downloaded synthesis result is an audio file at all (MP3 or WAV). */
public class AudioFileChecker {

    public static boolean isValid(String path) {
        if (path == null) return false;
        File file = new File(path);
        // Missing paths, directories and empty files fail here, before any stream is opened.
        if (!file.isFile() || file.length() == 0) return false;
        byte[] h = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // A short read also fails, so files under four bytes are rejected.
            if (in.read(h) < 4) return false;
        } catch (Exception e) {
            return false;
        }
        boolean id3 = h[0] == 'I' && h[1] == 'D' && h[2] == '3';
        // MPEG frame sync is eleven set bits: a 0xFF byte followed by a byte whose top three bits
        // are set.
        boolean mpegFrame = (h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0;
        boolean riff = h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F';
        return id3 || mpegFrame || riff;
    }
}
