// Stand-in for Umeng common SDK (com.umeng.commonsdk): keeps the init state; no OAID service, so getOaid answers null.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) listener.onGetOaid(null);
    }
}
