// Stand-in for the native curl library's identity holder: the strings the app hands it go with each request.
package com.mingyang.jni.curl.utils;

import android.content.Context;

public class CryptographicUtils {
    public static volatile String deviceId = "";
    public static volatile String userId = "";
    public static volatile String channel = "";
    public static volatile String startTime = "";
    public static volatile String platform = "";

    public void initAppinfo(String channel, String startTime, String platform, String userId, Context context) {
        CryptographicUtils.channel = nz(channel);
        CryptographicUtils.startTime = nz(startTime);
        CryptographicUtils.platform = nz(platform);
        CryptographicUtils.userId = nz(userId);
        Misc.installId(context);
    }

    public void setDeviceId(String deviceId) {
        CryptographicUtils.deviceId = nz(deviceId);
    }

    public void setUserId(String userId, Context context) {
        CryptographicUtils.userId = nz(userId);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
