// Replacement server for the app (not part of the app build): speech by espeak-ng, MP3 by ffmpeg, durations by ffprobe.
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Speech {

    /** Speaks the text into an MP3 file; speed 0..100 (50 normal), volume 0..100. */
    static void speak(String text, String voice, int speed, int volume, File mp3) throws IOException {
        mp3.getParentFile().mkdirs();
        File wav = new File(mp3.getPath() + ".wav");
        int rate = Math.max(80, Math.min(450, 80 + speed * 19 / 10));
        // Pause tags such as "[0.5秒]" are read as silences of that length (SSML breaks in milliseconds: espeak-ng
        // ignores a time in fractional seconds).
        Matcher pause = Pattern.compile("\\[(\\d+(\\.\\d+)?)秒\\]").matcher(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        StringBuffer ssml = new StringBuffer("<speak>");
        while (pause.find()) pause.appendReplacement(ssml, "<break time=\"" + Math.round(Double.parseDouble(pause.group(1)) * 1000) + "ms\"/>");
        pause.appendTail(ssml).append("</speak>");
        run(ssml.toString(), "espeak-ng", "-m", "--stdin", "-v", voice, "-s", "" + rate, "-a", "" + Math.min(200, volume * 2), "-w", wav.getPath());
        run(null, "ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-i", wav.getPath(), "-codec:a", "libmp3lame", "-b:a", "64k", mp3.getPath());
        wav.delete();
    }

    /** A tone of the given frequency and length, for catalogue music. */
    static void tone(int hz, int seconds, File mp3) throws IOException {
        mp3.getParentFile().mkdirs();
        run(null, "ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds,
                "-codec:a", "libmp3lame", "-b:a", "64k", mp3.getPath());
    }

    static void concat(List<File> parts, File out) throws IOException {
        File list = new File(out.getPath() + ".txt");
        StringBuilder sb = new StringBuilder();
        for (File f : parts) sb.append("file '").append(f.getAbsolutePath().replace("'", "'\\''")).append("'\n");
        Files.write(list.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        run(null, "ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-f", "concat", "-safe", "0", "-i", list.getPath(), "-c", "copy", out.getPath());
        list.delete();
    }

    static double duration(File f) throws IOException {
        return Double.parseDouble(run(null, "ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).trim());
    }

    /** An LRC file: the sentences of the text, timed in proportion to their length over the audio's duration. */
    static String lrc(String text, double seconds) {
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("(?<=[。！？!?；;\\n])")));
        lines.removeIf(s -> s.trim().isEmpty());
        int total = 0;
        for (String s : lines) total += s.trim().length();
        StringBuilder sb = new StringBuilder();
        double t = 0;
        for (String s : lines) {
            sb.append(String.format("[%02d:%05.2f]%s%n", (int) (t / 60), t % 60, s.trim()));
            t += seconds * s.trim().length() / Math.max(1, total);
        }
        return sb.toString();
    }

    /** Cuts a text into frames of at most max characters, at sentence ends where it can. */
    static List<String> split(String text, int max) {
        List<String> frames = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String s : text.split("(?<=[。！？!?；;，,\\n])")) {
            while (s.length() > max) {
                frames.add(s.substring(0, max));
                s = s.substring(max);
            }
            if (cur.length() + s.length() > max) {
                frames.add(cur.toString());
                cur.setLength(0);
            }
            cur.append(s);
        }
        if (cur.toString().trim().length() > 0) frames.add(cur.toString());
        return frames;
    }

    private static String run(String stdin, String... cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        if (stdin != null) {
            try (OutputStream o = p.getOutputStream()) {
                o.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException(cmd[0] + " failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }
}
