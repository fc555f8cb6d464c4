/*
 * Copies a file through DecryptInputStream into another file in 64 KiB chunks; convert wraps this
 * for callers that do not handle IOException.
 */
package com.my.banana.util.crypto.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDecryptor {
    private String inputPath;
    private String outputPath;
    public FileDecryptor(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        new File(inputPath).length();
    }

    public void decrypt() throws IOException {
        // The input opens first, so a missing input file leaves the output untouched; otherwise an
        // existing output is truncated, and try-with-resources closes both streams even when a
        // read or write throws.
        try (DecryptInputStream in = new DecryptInputStream(new FileInputStream(inputPath));
             FileOutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[1024 * 64];
            int size;
            // InputStream's read(byte[]) delegates to read(buffer, 0, length), so each chunk is
            // XORed before it is written; only -1 ends the loop.
            while ( (size = in.read(buffer)) != -1) {
               out.write(buffer, 0, size);
            }
        }
    }

    /** Runs the stream cipher from inputPath into outputPath; being XOR, it encrypts as well. */
    public static void convert(String inputPath, String outputPath) {
        try {
            new FileDecryptor(inputPath, outputPath).decrypt();
        } catch (IOException e) {
            // The exception is printed and swallowed, so the caller gets no signal and a partial
            // output file may remain.
            e.printStackTrace();
        }
    }
}
