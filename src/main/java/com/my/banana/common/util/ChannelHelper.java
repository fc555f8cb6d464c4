package com.my.banana.common.util;

/**
 * The distribution channel the app was installed from, set once at start-up (MyApplication).
 */
public class ChannelHelper {
    public static String channel = "";
}
