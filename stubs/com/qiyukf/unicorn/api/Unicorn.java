// Stand-in for the Qiyu customer-service SDK (com.qiyukf): accepts the user, but the chat service is unavailable.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qiyukf.nimlib.sdk.RequestCallback;

public class Unicorn {
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;

    public static boolean init(Context context, String appKey, YSFOptions ysfOptions, UnicornImageLoader loader) {
        options = ysfOptions;
        imageLoader = loader;
        return true;
    }

    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
    }

    /**
     * Only shows a toast, where the Qiyu SDK opens its chat screen.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, "Customer service unavailable", Toast.LENGTH_SHORT).show();
    }
}
