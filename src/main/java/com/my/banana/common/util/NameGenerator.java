package com.my.banana.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Names and time stamps for works and temporary files. */
public class NameGenerator {
    private static long last;

    /** Current time in ms, moved forward so that no two calls get the same value. */
    private static synchronized long uniqueMillis() {
        long now = System.currentTimeMillis();
        last = now > last ? now : last + 1;
        return last;
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** Unique base name for temporary and output files. */
    public static String generateName() {
        return format("yyyyMMddHHmmssSSS", uniqueMillis());
    }

    /** Default title of a work. */
    public static String generateTitle() {
        return format("yyyyMMdd_HHmmss", System.currentTimeMillis());
    }

    /** TTSData.time: "yyyy-MM-dd HH:mm:ss". */
    public static String generateTime() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /** TTSData.filetime: a unique stamp that is safe in file names. */
    public static String generateFileTime() {
        return generateName();
    }

    /** Epoch milliseconds as a String. */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** "mm:ss" of a position in ms. */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Index 0 (Monday) to 6 (Sunday) of a "yyyy-MM-dd" date in the week's sign-in list. */
    public static int getDayIndex(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            // today
        }
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
