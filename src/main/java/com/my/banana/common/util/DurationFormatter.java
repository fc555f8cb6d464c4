package com.my.banana.common.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Durations as "mm:ss" and the tags that the text editors put into a work's text. */
public class DurationFormatter {
    /** A pause tag such as "[1.5秒]"; group(1) is the number of seconds. */
    private static final Pattern PAUSE_TAG = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒\\]");
    /** A reading picked for a polyphonic character, such as "[行=hang2]". */
    private static final Pattern POLYPHONIC_TAG = Pattern.compile("\\[.=[a-zü:]+\\d\\]");

    /** "mm:ss" of a duration in ms; minutes go past 59 rather than adding hours. */
    public static String format(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static Matcher matcher(String text) {
        return PAUSE_TAG.matcher(text);
    }

    public static Matcher polyphonicMatcher(String text) {
        return POLYPHONIC_TAG.matcher(text);
    }
}
