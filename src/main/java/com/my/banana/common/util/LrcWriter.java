package com.my.banana.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Writes the .lrc of a work: its text, sentence by sentence, spread over the audio's duration. */
public class LrcWriter {

    /**
     * The text plays loops times, after beforeSec of lead-in, with intervalSec between plays and
     * afterSec of tail; each sentence gets a share of its play's time by its length.
     */
    public static void write(String path, int loops, float beforeSec, int intervalSec, float afterSec,
                             String text, long durMs) {
        if (path == null || text == null) return;
        loops = Math.max(loops, 1);
        List<String> lines = new ArrayList<>();
        int chars = 0;
        for (String s : DurationFormatter.matcher(text).replaceAll("").split("(?<=[。！？；!?;\\n])")) {
            s = s.trim();
            if (s.isEmpty()) continue;
            lines.add(s);
            chars += s.length();
        }
        long playMs = (durMs - (long) (beforeSec * 1000) - (long) (afterSec * 1000)
                - (loops - 1) * intervalSec * 1000L) / loops;
        if (playMs <= 0 || chars == 0) playMs = Math.max(durMs, 0) / loops;
        StringBuilder lrc = new StringBuilder();
        long t = (long) (beforeSec * 1000);
        for (int loop = 0; loop < loops; loop++) {
            long start = t;
            int done = 0;
            for (String line : lines) {
                long at = start + playMs * done / Math.max(chars, 1);
                lrc.append(String.format(Locale.US, "[%02d:%02d.%02d]", at / 60000, at / 1000 % 60, at / 10 % 100))
                        .append(line).append('\n');
                done += line.length();
            }
            t = start + playMs + intervalSec * 1000L;
        }
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(lrc.toString());
        } catch (Exception e) {
            ErrorReporter.log(e.getMessage());
        }
    }
}
