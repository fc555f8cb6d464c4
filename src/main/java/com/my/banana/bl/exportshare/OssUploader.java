/*
 * Streams a local file to the server with an HTTP PUT on a new thread. It reports progress after
 * each 8 KB block and sends one final result through the listener. A 2xx reply makes the built
 * address the result. Any exception or other status becomes a failure that carries its message.
 */
package com.my.banana.bl.exportshare;

import android.os.Handler;
import android.os.Looper;

import com.mingyang.jni.curl.utils.Misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file to the app server's file store: PUT {server}/files/{folder}/{name}[.{suffix}].
 * The address it was put to is the public URL handed to onComplete. Progress goes from 0 to 1;
 * listener calls run on the main thread. One upload at a time can be cancelled.
 */
public class OssUploader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OssUploader instance;
    private volatile boolean cancelled;

    public static synchronized OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    public void upload(String filePath, String folder, String name, String suffix, String contentType, ExportListener listener) {
        // Reset before the thread starts, so a cancel aimed at an earlier upload does not stop
        // this one.
        cancelled = false;
        new Thread(() -> {
            String url = Misc.baseUrl() + "/files/" + folder + "/" + name
                    + (suffix == null || suffix.isEmpty() ? "" : "." + suffix);
            HttpURLConnection connection = null;
            try {
                File file = new File(filePath);
                long total = file.length();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(total);
                connection.setRequestProperty("Content-Type",
                        contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType);
                long done = 0;
                try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked before each write; throwing goes to the catch, so the listener
                        // gets onComplete(false, "cancelled", null).
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Held in a local so each posted lambda keeps its own value; a 20000-byte
                        // file posts about 0.41, 0.82 and 1.0.
                        float progress = total > 0 ? (float) done / total : 1f;
                        MAIN.post(() -> listener.onProgress(progress));
                    }
                }
                int code = connection.getResponseCode();
                // Any 2xx passes (201 / 100 = 2); 404 becomes the failure message "HTTP 404".
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                // On success the second argument is the local path and the third the uploaded
                // address; on failure the second is the error message and the address is null.
                MAIN.post(() -> listener.onComplete(true, filePath, url));
            } catch (Exception e) {
                MAIN.post(() -> listener.onComplete(false, e.getMessage(), null));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "upload").start();
    }

    public void cancel() {
        cancelled = true;
    }
}
