// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: downloads a URL to a file on a worker thread, reporting on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils, no HttpHandler is returned to cancel with, and onStart and onLoading progress
     * are never called, only onSuccess or onFailure.
     */
    public void download(String url, String target, RequestCallBack<File> callBack) {
        new Thread(() -> {
            File file = new File(target);
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                handler.post(() -> callBack.onSuccess(new ResponseInfo<>(file)));
            } catch (Exception e) {
                file.delete();
                handler.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
