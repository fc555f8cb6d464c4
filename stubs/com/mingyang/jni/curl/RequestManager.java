// Stand-in for the native curl library's request channel: POSTs {base}/api/{method} over HttpURLConnection, replies on the main thread.
package com.mingyang.jni.curl;

import android.os.Handler;
import android.os.Looper;

import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.mingyang.jni.curl.utils.Misc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "curl");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Plain HTTP to the loopback server: no certificate is used. */
    public void setCertPath(String path) {
    }

    public int postJson(int type, String url, Map<String, String> params, String secret, String token, HttpCallback callback) {
        return postJson2(type, -1, url, params, secret, token, callback);
    }

    public int postJson2(int type, int page, String url, Map<String, String> params, String secret, String token, HttpCallback callback) {
        POOL.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(Misc.baseUrl() + "/api/" + secret).openConnection();
                int timeout = HttpManager.INSTANCE.timeoutSeconds * 1000;
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout * 8);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.setRequestProperty("X-Channel", String.valueOf(type));
                if (page >= 0) c.setRequestProperty("X-Page", String.valueOf(page));
                c.setRequestProperty("X-Device-Id", CryptographicUtils.deviceId);
                c.setRequestProperty("X-User-Id", CryptographicUtils.userId);
                c.setRequestProperty("X-Install", Misc.installId(null));
                c.setRequestProperty("X-Platform", CryptographicUtils.platform);
                c.setRequestProperty("X-Channel-Name", CryptographicUtils.channel);
                c.setRequestProperty("X-Time", String.valueOf(JniCurl.now()));
                if (params != null) for (Map.Entry<String, String> e : params.entrySet()) c.setRequestProperty("X-P-" + e.getKey(), e.getValue());
                try (OutputStream out = c.getOutputStream()) {
                    out.write((token == null ? "" : token).getBytes(StandardCharsets.UTF_8));
                }
                int code = c.getResponseCode();
                if (code >= 400) {
                    MAIN.post(() -> callback.fail(code));
                    return;
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(buf);
                }
                String body = buf.toString(StandardCharsets.UTF_8.name());
                MAIN.post(() -> callback.success(body));
            } catch (Exception e) {
                MAIN.post(() -> callback.fail(-1));
            }
        });
        return 0;
    }
}
