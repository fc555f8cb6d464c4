/*
 * Converts one audio file with FFmpeg, optionally changing its channel layout, sample rate and
 * bitrate, and reports the result through the listener. The constructor does all the work. It
 * builds a readable command string for logging and a matching argument array for execution. It
 * then posts a message to the main looper, and that message's handler starts the asynchronous run.
 * The library's statistics state is global, so each run resets it first.
 */
package com.my.banana.ffmpeg;

import com.my.banana.common.util.ErrorReporter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.login.callback.LoginListener;

import java.util.ArrayList;


public class AudioConvertTask extends FfmpegTask {

    /**
     * These templates feed only the logged command string. The quotes around the input keep the
     * log readable when a path has spaces, while the argument array carries each path as one
     * element with no quotes.
     */
    String inputOption = "-i \"%s\" ";
    String panLeftOption = " -af pan=stereo|c0=FL ";
    String panRightOption = " -af pan=stereo|c1=FR ";
    String monoOption = " -ac 1 ";
    String stereoOption = " -ac 2 ";
    String sampleRateOption = " -ar %d ";
    String bitrateOption = " -ab %d ";

    public AudioConvertTask(String inputPath, String outputPath, int channelFlag, int audioSampleRate, int bitrate, LoginListener listener) {
        super();
        ArrayList<String> args = new ArrayList<>();
        command = String.format(inputOption, inputPath);
        args.add("-i");
        args.add(inputPath);
        // Flag 0, or any value outside 1 to 4, adds no channel option. Flag 1 forces two channels,
        // 2 and 3 build stereo output from the front-left or front-right channel, and 4 downmixes
        // to one channel.
        switch (channelFlag) {
            case 0:
                break;
            case 1:
                command += String.format(stereoOption, inputPath, outputPath);
                args.add("-ac");
                args.add("2");
                break;
            case 2:
                command += String.format(panLeftOption, inputPath, outputPath);
                args.add("-af");
                args.add("pan=stereo|c0=FL");
                break;
            case 3:
                command += String.format(panRightOption, inputPath, outputPath);
                args.add("-af");
                args.add("pan=stereo|c1=FR");
                break;
            case 4:
                command += String.format(monoOption, inputPath, outputPath);
                args.add("-ac");
                args.add("1");
                break;
        }

        // Zero or a negative value keeps the input's sample rate; for example, 44100 appends -ar
        // 44100.
        if (audioSampleRate > 0) {
            command += String.format(sampleRateOption, audioSampleRate);
            args.add("-ar");
            args.add(String.valueOf(audioSampleRate));
        }
        if (bitrate > 0) {
            // The bitrate is passed as a plain number, so 128000 becomes -ab 128000.
            command += String.format(bitrateOption, bitrate);
            args.add("-ab");
            args.add(String.valueOf(bitrate));
        }

        command += outputPath;
        args.add(outputPath);
        final String[] arguments = args.toArray(new String[0]);
        ErrorReporter.log(command);
        FFprobe.getMediaInformation(inputPath);
        resetStatistics();
        // The handler is bound to the main looper, so handleMessage and its executeAsync call run
        // on the main thread after the constructor returns.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ErrorReporter.log(command);
                Config.resetStatistics();
                Config.enableStatisticsCallback(null);
                FFmpeg.executeAsync(arguments, (executionId, returnCode) -> {
                    if (returnCode == 0) {

                        listener.onSuccess("");

                    } else {
                        listener.onFailed("操作失败!");
                    }
                });
            }
        }.sendEmptyMessage(0);
    }


    @Override
    public void resetStatistics() {
        super.resetStatistics();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        });
    }

}
