/*
 * Serialises objects to JSON through one shared Gson instance, built once in the static
 * initialiser with a fixed date format.
 */
package com.my.banana.common.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {
    private static Gson gson = null;
    private static final String tag = "\u92d2\u65ee\u528b\u81eb\u766d\u5664\u5649\u4f9b\u7170";

    static {
        if (gson == null) {
            gson = createGson();
        }
    }

    /**
     * Dates use the pattern year-month-day hour:minute:second with a 24-hour clock.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new Gson()
                .newBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        return gsonBuilder.create();
    }

    /**
     * Returns null when gson is unset or a JsonSyntaxException is thrown, logging the latter.
     */
    public static String toJson(Object bean) {
        String jsonStr;
        try {
            jsonStr = null;
            if (gson != null) {
                jsonStr = gson.toJson(bean);
            }
        } catch (JsonSyntaxException e) {
            Log.e(tag, "Bean cast Json format exception:" + e);
            jsonStr = null;
        }
        return jsonStr;
    }
}
