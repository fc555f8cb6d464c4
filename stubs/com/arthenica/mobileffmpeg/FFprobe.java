// Stand-in for mobile-ffmpeg's FFprobe: asks the host's ffprobe for the container format and duration.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FFprobe {

    /** Null when ffprobe can't read the file. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            // The stub starts a separate ffprobe program from the host's path and reads only the
            // format name and duration. mobile-ffmpeg runs its bundled ffprobe in-process.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration",
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            String format = null;
            String duration = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("format_name=")) format = line.substring(12);
                    if (line.startsWith("duration=")) duration = line.substring(9);
                }
            }
            return process.waitFor() == 0 && format != null ? new MediaInformation(format, duration) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
