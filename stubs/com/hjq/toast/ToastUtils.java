// Stand-in for Toaster/ToastUtils (com.hjq.toast): asks the interceptor, then shows a plain Toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

public final class ToastUtils {
    private static Application application;
    private static IToastInterceptor interceptor;
    private static IToastStyle style;
    private static boolean debugMode;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void init(Application app, IToastInterceptor toastInterceptor) {
        application = app;
        interceptor = toastInterceptor;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setStyle(IToastStyle toastStyle) {
        style = toastStyle;
    }

    public static void show(CharSequence text) {
        delayedShow(text, 0);
    }

    public static void show(int id) {
        if (application == null) return;
        show(application.getText(id));
    }

    public static void show(Object object) {
        show(object != null ? object.toString() : "null");
    }

    public static void delayedShow(Object object, long delayMillis) {
        // Before init this returns silently, where ToastUtils throws IllegalStateException. The
        // text then shows as a plain short Toast, and the stored style is never applied.
        if (application == null || object == null) return;
        CharSequence text = object instanceof CharSequence ? (CharSequence) object : object.toString();
        if (text.length() == 0 || (interceptor != null && interceptor.intercept(text))) return;
        HANDLER.postDelayed(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show(), delayMillis);
    }
}
