/*
 * Wraps an InputStream and XORs each byte read with the next byte of its own KeyStream, so the key
 * position always equals the number of bytes returned since construction.
 */
package com.my.banana.util.crypto.stream;

import java.io.IOException;
import java.io.InputStream;

public class DecryptInputStream extends InputStream {
    private InputStream input;
    private KeyStream keyStream;
    public DecryptInputStream(InputStream input) {
        this.input = input;
        this.keyStream = new KeyStream();
    }
    @Override
    public void close() throws IOException {
        input.close();
    }

    @Override
    public int read(byte[] buffer, int off,  int len) throws IOException {
        int size = input.read(buffer, off, len);
        // A result of 0 or -1 returns before any key byte is drawn, so empty reads and end of
        // stream leave the key position unchanged.
        if (size <= 0) {
            return size;
        }
        for (int i = 0; i < size; i++) {
            buffer[off + i] ^= keyStream.nextByte();
        }
        return size;
    }

    @Override
    public int read() throws IOException {
        int val = input.read();
        if (val == -1) {
            return val;
        }
        // One key byte is drawn per single-byte read too, so mixing read() with array reads keeps
        // the same key sequence.
        return val^keyStream.nextByte();
    }
}
