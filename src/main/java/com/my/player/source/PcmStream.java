/*
 * Turns a start time in ms into a byte offset of a headerless PCM file and opens the file there,
 * so playback can begin mid-file.
 */
package com.my.player.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A raw PCM file, its format and the point in it (ms) where playback starts.
 */
public class PcmStream {

    public final String path;
    public final int sampleRate;
    public final int channels;
    public final int bits;
    private int startMillis;

    public PcmStream(String path, int sampleRate, int channels, int bits) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public void setPosition(int millis) {
        // Negative times start at 0.
        startMillis = Math.max(0, millis);
    }

    public void setStartPosition(int millis) {
        setPosition(millis);
    }

    public int getStartPosition() {
        return startMillis;
    }

    private int frameBytes() {
        // Bytes per frame: stereo 16-bit gives 4.
        return channels * bits / 8;
    }

    public int getDuration() {
        // Whole frames in the file converted to ms: 176400 bytes of 44100 Hz stereo 16-bit is
        // 44100 frames, so 1000 ms.
        return (int) (new File(path).length() / frameBytes() * 1000L / sampleRate);
    }

    /** Opens the file at the start position. */
    public InputStream open() throws IOException {
        InputStream in = new FileInputStream(path);
        // Counts whole frames first, then bytes, so the offset lands on a frame boundary: 1500 ms
        // at 44100 Hz stereo 16-bit skips 66150 frames, or 264600 bytes.
        long skip = (long) startMillis * sampleRate / 1000 * frameBytes();
        while (skip > 0) {
            long n = in.skip(skip);
            // skip may move fewer bytes than asked, hence the loop; a return of 0, as at end of
            // file, stops it and reading begins wherever it got to.
            if (n <= 0) {
                break;
            }
            skip -= n;
        }
        return in;
    }
}
