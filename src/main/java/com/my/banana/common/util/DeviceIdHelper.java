/*
 * Lazily reads the Android ID via the application's content resolver, but only once the
 * manage-external-storage permission is granted, and caches it in a static field.
 */
package com.my.banana.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import com.my.banana.MyApplication;

public class DeviceIdHelper {
    public static String deviceId;
    public static String deviceName;
    private static String androidIdCache="";

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Empty or null means not yet read, so a denied permission is retried on the next call.
        if(TextUtils.isEmpty(androidIdCache)){
            if (com.hjq.permissions.XXPermissions.isGranted(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
                androidIdCache= Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return androidIdCache;
    }
}
