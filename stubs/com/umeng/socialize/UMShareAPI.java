// Stand-in for Umeng share SDK (com.umeng.socialize): sign-in as on a device without WeChat and QQ, so it reports start then
// the SDK's not-installed error ("没有安装应用", which the login screens look for).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onError(platform, 0, new IllegalStateException("没有安装应用"));
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
