// Stand-in for the native curl library's manager: hands out RequestManagers and holds the timeout.
package com.mingyang.jni.curl;

import android.content.Context;

import com.mingyang.jni.curl.utils.Misc;

public enum HttpManager {
    INSTANCE;

    volatile int timeoutSeconds = 15;

    public void Init(int timeoutSeconds, Context context) {
        this.timeoutSeconds = timeoutSeconds;
        Misc.installId(context);
    }

    public void Uninit() {
    }

    public RequestManager getRequest() {
        return new RequestManager();
    }
}
