// Stand-in for mobile-ffmpeg's Config: the statistics callback fed from ffmpeg's progress lines.
package com.arthenica.mobileffmpeg;

public class Config {
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Statistics lastStatistics = new Statistics(0);

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastStatistics = new Statistics(0);
    }

    static void statistics(int timeMs) {
        // Only the time is recorded; the library's Statistics also carries frame, size, bitrate
        // and speed.
        lastStatistics = new Statistics(timeMs);
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(lastStatistics);
        }
    }
}
