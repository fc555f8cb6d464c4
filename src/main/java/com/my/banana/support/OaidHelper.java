package com.my.banana.support;

import android.os.Build;

/**
 * Whether the Honor advertising-id service can be asked: only on Honor devices.
 */
public class OaidHelper {

    public static boolean isHonorIdAvailable() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }
}
