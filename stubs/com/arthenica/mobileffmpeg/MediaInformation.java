// Stand-in for mobile-ffmpeg's MediaInformation: format name and duration (seconds, as text).
package com.arthenica.mobileffmpeg;

public class MediaInformation {
    private final String format;
    private final String duration;

    MediaInformation(String format, String duration) {
        this.format = format;
        this.duration = duration;
    }

    public String getFormat() {
        return format;
    }

    public String getDuration() {
        return duration;
    }
}
