package com.my.banana.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key/value store: every caller reads and writes the same private file, so a key
 * written under one caller's name is read back under another's. The value's type picks the
 * typed SharedPreferences call.
 */
public class PrefsHelper {
    private static final String FILE = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Returns def when the key is missing or holds another type than def's. */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(key)) return def;
        try {
            if (def instanceof Integer) return sp.getInt(key, (Integer) def);
            if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
            if (def instanceof Long) return sp.getLong(key, (Long) def);
            if (def instanceof Float) return sp.getFloat(key, (Float) def);
            return sp.getString(key, def == null ? null : def.toString());
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
