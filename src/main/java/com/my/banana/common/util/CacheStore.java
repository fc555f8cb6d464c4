/*
 * Writes text values to files under the app's cache directory in a "store" folder, using the key
 * as the file name. A single instance is created lazily, and its directory is made at that point.
 */
package com.my.banana.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Small text cache in the app's cache folder, one file per key. */
public class CacheStore {
    private static CacheStore instance;
    private final File dir;

    private CacheStore(Context context) {
        // The application context is used, so the stored folder doesn't depend on which screen
        // first asked for the instance.
        dir = new File(context.getApplicationContext().getCacheDir(), "store");
        dir.mkdirs();
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) instance = new CacheStore(context);
        return instance;
    }

    public void put(String key, String value) {
        // The file is truncated on open, so a put replaces the key's earlier value; failures go
        // only to the debug log.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ErrorReporter.log(e.getMessage());
        }
    }
}
