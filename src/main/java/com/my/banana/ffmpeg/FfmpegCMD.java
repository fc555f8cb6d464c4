package com.my.banana.ffmpeg;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.banana.login.callback.LoginListener;

import java.util.ArrayList;

/**
 * The app's entry to its FFmpeg jobs: each call starts the task that does the work. A null
 * listener runs the job on the calling thread where the task has such a path.
 */
public class FfmpegCMD {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /** Any audio or video file to raw 16 kHz mono s16le PCM. */
    public static void toPcm(String inputPath, String outputPath, LoginListener listener) {
        new PcmConverter(inputPath, outputPath, listener);
    }

    /** Raw 16 kHz mono PCM to the format of outputPath's extension. */
    public static void pcmToMp3(String pcmPath, String outputPath, LoginListener listener) {
        new ToPcmTask(pcmPath, outputPath, listener);
    }

    /** To MP3, or to the format of outputPath's extension when that isn't mp3. */
    public static void transcode(String inputPath, String mp3Path, LoginListener listener) {
        if (listener == null || mp3Path.endsWith(".mp3")) {
            new ToMp3Task2(inputPath, mp3Path, listener);
        } else {
            new AudioConvertTask(inputPath, mp3Path, 0, 0, 0, listener);
        }
    }

    /** paths holds the inputs separated by '|'. */
    public static void concatAudio(String paths, String outputPath, LoginListener listener) {
        new ConcatTask(paths, outputPath, listener);
    }

    public static void concatFiles(ArrayList<String> paths, String outputPath, LoginListener listener) {
        new ConcatAudioTask(paths, outputPath, listener);
    }

    /** Cuts length from begin (ffmpeg time strings) into the temporary mp3. */
    public static void cut(String path, String begin, String length, LoginListener listener) {
        new AudioCutter(path, begin, length, listener);
    }

    /** Keeps startMs to endMs. */
    public static void cut(String inputPath, String outputPath, int startMs, int endMs, LoginListener listener) {
        new AudioVolumeTrim(inputPath, outputPath, startMs, endMs, listener);
    }

    /** The audio of startMs to endMs, without video. */
    public static void extractAudio(String inputPath, String outputPath, float startMs, float endMs, LoginListener listener) {
        new AudioTrimTask(inputPath, outputPath, startMs, endMs, listener);
    }

    public static void extractAudio(String inputPath, String outputPath, LoginListener listener) {
        new FfmpegRawCommand(inputPath, "-vn -y \"" + outputPath + "\"", listener);
    }

    public static void convertAudio(String inputPath, String outputPath, int channelFlag, int sampleRate, int bitrate, LoginListener listener) {
        new AudioConvertTask(inputPath, outputPath, channelFlag, sampleRate, bitrate, listener);
    }

    public static void mixAudio(String path, String loop, String trim, String volume, String delay, String output, LoginListener listener) {
        new AudioMixer(path, loop, trim, volume, delay, output, listener);
    }

    public static void mix(String first, String second, String firstVolume, String secondVolume, int delayMs, int durationSec, String output, LoginListener listener) {
        new MixDelayTask(first, second, firstVolume, secondVolume, delayMs, durationSec, output, listener);
    }

    public static void setVolume(String inputPath, String outputPath, String volume, LoginListener listener) {
        new VolumeTask(inputPath, outputPath, volume, listener);
    }

    /** Writes seconds of silence to filePath, blocking the caller. */
    public static void setVolume(String filePath, float seconds) {
        new SilenceGenerator(filePath, seconds);
    }

    public static void audioToVideo(String imagePath, String audioPath, String videoPath, LoginListener listener) {
        new Mp3ToMp4Task(imagePath, audioPath, videoPath, listener);
    }

    public static void cancelTask() {
        FFmpeg.cancel();
    }
}
