/*
 * Writes a silent audio file of the given length in seconds, running FFmpeg synchronously inside
 * the constructor.
 */
package com.my.banana.ffmpeg;

import com.arthenica.mobileffmpeg.FFmpeg;

public class SilenceGenerator extends FfmpegTask {

    public SilenceGenerator(String filePath, float duration) {

        command = " -f lavfi -t " + duration + " -i anullsrc=16000:cl=mono " +
                "-ac 2 " +
                "-ar 44100 " + filePath + " -y";

        // Mono 16 kHz silence is written as stereo 44100 Hz; a duration of 1.5 becomes -t 1.5.
        String[] arguments = {"-f", "lavfi", "-t", String.valueOf(duration), "-i", "anullsrc=16000:cl=mono",
                "-ac", "2",
                "-ar", "44100", filePath, "-y"};

        FFmpeg.execute(arguments);
    }
}
