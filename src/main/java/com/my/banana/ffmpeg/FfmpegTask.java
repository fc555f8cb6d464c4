/*
 * Base class for the FFmpeg tasks; it holds the command text that subclasses build and log, plus
 * an optional progress listener.
 */
package com.my.banana.ffmpeg;

import com.my.banana.common.util.ErrorReporter;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.StatisticsCallback;


public class FfmpegTask {

    protected String command = "";
    protected FfmpegCMD.ProgressListener progressCallback;

    public void execute(ExecuteCallback callback, String command) {
        executeWithStatistics(callback, command,null);
    }

    /**
     * Runs the command string given as a parameter, not the command field, asynchronously; a null
     * statisticsCallback, which execute passes, turns statistics reporting off.
     */
    public void executeWithStatistics(ExecuteCallback callback, String command,StatisticsCallback statisticsCallback) {
        ErrorReporter.log(command);
        Config.resetStatistics();
        Config.enableStatisticsCallback(statisticsCallback);

        FFmpeg.executeAsync(command, callback);
    }

    public void resetStatistics() {
        Config.resetStatistics();
    }


}
