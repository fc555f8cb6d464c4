package com.my.banana.common.util;

import android.os.Environment;
import android.os.StatFs;

/** Whether external storage can be written, and how much room it has. */
public class StorageChecker {

    public static boolean check() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Free bytes at path; 0 when it can't be read. */
    public static long getFreeSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
