// Stand-in for Umeng analytics (com.umeng.analytics): page events are not reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String value) {
    }

    public static void onEvent(Context context, String eventId, java.util.Map<String, String> values) {
    }
}
