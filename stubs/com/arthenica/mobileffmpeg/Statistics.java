// Stand-in for mobile-ffmpeg's Statistics: the time (ms) ffmpeg reported last.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
