package com.my.banana;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage events, reported through Umeng.
 */
public class Analytics {

    public static void onEvent(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        MobclickAgent.onEvent(context, eventId, values);
    }

    /** A voice picked from a list; label names the list. */
    public static void report(String label, String anchorId, String anchorName) {
        Map<String, String> values = new HashMap<>();
        values.put("label", label);
        values.put("anchorId", anchorId);
        values.put("anchorName", anchorName);
        onEvent(MyApplication.getInstance(), "anchor_select", values);
    }

    /** A voice used in a played or exported work. */
    public static void recordVoice(String voiceId, String voiceName) {
        onEvent(MyApplication.getInstance(), "voice_use", voiceId + ":" + voiceName);
    }
}
