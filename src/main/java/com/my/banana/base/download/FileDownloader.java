/*
 * Downloads a file over HTTP GET on a background thread in one of two ways. The instance form
 * writes url to localPath, resuming from the file's current length with a Range request, and
 * reports through a Finder. pause sets a flag that the worker checks between reads, and start
 * launches a new worker only when none is alive. download writes to a ".part" file, renames it
 * when complete and reports percent through a DownloadCallback. Both post every callback through
 * the main-looper Handler.
 */
package com.my.banana.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET downloads. An instance made with a url and path downloads that one file and can be
 * paused and started again (it then continues where the file ends); getInstance().download is the
 * one-shot form. Every callback runs on the main thread.
 */
public class FileDownloader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static FileDownloader instance;

    private final String url;
    private final String localPath;
    private final Finder finder;
    /**
     * Written on the caller's thread and read by the worker; volatile makes the change visible at
     * the worker's next read.
     */
    private volatile boolean paused;
    private Thread worker;

    public interface Finder {
        void onFileInfo(String url, int length, String extension);

        /** progress is the number of bytes in the file so far. */
        void onProgress(String url, float progress);

        void onPaused(String url);

        void onFinished(String url);

        void onFailed(String url);
    }

    public interface DownloadCallback {
        void onSuccess(File file);

        /** percent of the file received, 0 to 100. */
        void onProgress(int percent);

        void onFailure(Exception e);
    }

    public FileDownloader(String url, String localPath, Context context, Finder finder) {
        this.url = url;
        this.localPath = localPath;
        this.finder = finder;
    }

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader(null, null, null, null);
        }
        return instance;
    }

    /** Starts or continues the download; does nothing while it is already running. */
    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        // Cleared before the new worker starts so that a pause from the last run does not stop it
        // at once.
        paused = false;
        worker = new Thread(this::run, "download");
        worker.start();
    }

    public void pause() {
        paused = true;
    }

    private void run() {
        File file = new File(localPath);
        HttpURLConnection connection = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // The bytes already on disk are the resume point; an empty or absent file gives 0 and
            // a plain request.
            long done = file.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // A 416 answer to a Range that starts at the file's length is taken to mean the file
            // is already complete.
            if (code == 416) {
                // The file is already whole.
                MAIN.post(() -> finder.onFinished(url));
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 means the server ignored the Range and sends the whole body, so the file is
            // truncated and counting restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            // Total size is what is on disk plus what remains. For example, 1000 bytes kept and a
            // 206 with Content-Length 4000 give 5000; an unknown length (-1) counts as 0.
            int length = (int) (done + Math.max(0, connection.getContentLength()));
            MAIN.post(() -> finder.onFileInfo(url, length, extensionOf(url)));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after a read, so that block is not written. The next
                    // start resumes from the file length and fetches the block again.
                    if (paused) {
                        MAIN.post(() -> finder.onPaused(url));
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Copied into its own local because the posted lambda needs an effectively
                    // final value.
                    float progress = done;
                    MAIN.post(() -> finder.onProgress(url, progress));
                }
            }
            MAIN.post(() -> finder.onFinished(url));
        } catch (Exception e) {
            MAIN.post(() -> finder.onFailed(url));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads url to dir/name on a new thread. The file is written under a temporary name and
     * only renamed when complete, so a failed download leaves no partial file under that name.
     */
    public void download(URL url, String dir, String name, DownloadCallback callback) {
        new Thread(() -> {
            File target = new File(dir, name);
            File part = new File(dir, name + ".part");
            HttpURLConnection connection = null;
            try {
                new File(dir).mkdirs();
                connection = (HttpURLConnection) url.openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long total = connection.getContentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: total 2,000,000 and done 1,050,000 give 52. Posting only when
                        // the percent changes keeps progress posts to about 101; an unknown total
                        // stays at 0 and posts once.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(() -> callback.onProgress(percent));
                        }
                    }
                }
                // && binds tighter than ||. An existing target that cannot be deleted fails first,
                // and then a failed rename fails.
                if (target.exists() && !target.delete() || !part.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                MAIN.post(() -> callback.onSuccess(target));
            } catch (Exception e) {
                // Removes the partial file so that a retry starts clean.
                part.delete();
                MAIN.post(() -> callback.onFailure(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "download").start();
    }

    private static String extensionOf(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
