/*
 * Round-trip test for FileDecryptor: a seeded random file is decrypted into a temporary folder,
 * and that output is decrypted again; the first output must differ from the input and the second
 * must equal it.
 */
package com.my.banana.util.crypto.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDecryptorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The key stream is an XOR: reading a file through it twice gives it back, past the 32768-byte skips too. */
    @Test
    public void decryptingTwiceRestoresTheFileAcrossKeySkips() throws Exception {
        // 100,000 bytes spans three full 32768-byte blocks (98,304 bytes) plus a 1,696-byte tail.
        byte[] original = new byte[100_000];
        new Random(7).nextBytes(original);
        File plain = tmp.newFile("a.mykj");
        Files.write(plain.toPath(), original);
        File once = new File(tmp.getRoot(), "once.mp3");
        File twice = new File(tmp.getRoot(), "twice.mp3");

        new FileDecryptor(plain.getPath(), once.getPath()).decrypt();
        new FileDecryptor(once.getPath(), twice.getPath()).decrypt();

        byte[] decrypted = Files.readAllBytes(once.toPath());
        // Without this check, a decryptor that only copied bytes would also pass the round trip.
        assertFalse(Arrays.equals(original, decrypted));
        assertArrayEquals(original, Files.readAllBytes(twice.toPath()));
    }
}
