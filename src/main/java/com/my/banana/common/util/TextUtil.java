package com.my.banana.common.util;

/** Cleans text before synthesis: drops emoji and control characters, keeps pause tags. */
public class TextUtil {

    public static String normalizeText(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n')) continue;
            sb.append(c);
        }
        return sb.toString().trim();
    }
}
