package com.my.utils.strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** String checks, names and the splitting of long texts into synthesis chunks. */
public class StringUtil {
    private static final String BREAKS = "，。！？；、,.!?; \n";

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /** True when the text holds the replacement character or the marks of mis-decoded GBK/UTF-8. */
    public static boolean hasGarbled(String s) {
        return s != null && (s.indexOf('\uFFFD') >= 0 || s.contains("锟斤拷") || s.matches(".*[ÃÂâ][\\u0080-\\u00BF].*"));
    }

    public static String getShareSuffix() {
        return "-专业配音服务软件";
    }

    /** Drops the characters a file name can't hold. */
    public static String sanitize(String s) {
        if (s == null) return "";
        return s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }

    public static String removeExtension(String name) {
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > slash ? name.substring(0, dot) : name;
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
    }

    public static int countLength(String s) {
        return s == null ? 0 : s.length();
    }

    /** Chunks of at most n characters, in order; empty text gives an empty list. */
    public static List<String> splitByLength(String s, int n) {
        List<String> out = new ArrayList<>();
        if (isEmpty(s) || n <= 0) return out;
        for (int i = 0; i < s.length(); i += n) {
            out.add(s.substring(i, Math.min(s.length(), i + n)));
        }
        return out;
    }

    /** Like splitByLength, but a chunk ends after the last punctuation or space inside it when it has one. */
    public static List<String> splitByLengthV2(String s, int n) {
        List<String> out = new ArrayList<>();
        if (isEmpty(s) || n <= 0) return out;
        int start = 0;
        while (s.length() - start > n) {
            int end = start + n;
            for (int i = end - 1; i > start; i--) {
                if (BREAKS.indexOf(s.charAt(i)) >= 0) {
                    end = i + 1;
                    break;
                }
            }
            out.add(s.substring(start, end));
            start = end;
        }
        out.add(s.substring(start));
        return out;
    }
}
