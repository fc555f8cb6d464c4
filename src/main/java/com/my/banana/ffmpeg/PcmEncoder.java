package com.my.banana.ffmpeg;

import com.arthenica.mobileffmpeg.FFmpeg;

/** Encodes raw little-endian PCM into the format that the output path's extension names. */
public class PcmEncoder {

    /** Synchronous: the output file is complete when this returns. */
    public static void encode(String rawPcm, String out, int sampleRate, int channels, int bits) {
        String format = bits == 8 ? "u8" : "s16le";
        String command = " -y -f " + format + " -ar " + sampleRate + " -ac " + channels
                + " -i \"" + rawPcm + "\" \"" + out + "\"";
        FFmpeg.execute(command);
    }

    /** Play time in ms of a mono PCM file of the given size. */
    public static long calcDuration(long bytes, int bits, int sampleRate) {
        return bytes * 1000L / ((bits / 8L) * sampleRate);
    }
}
