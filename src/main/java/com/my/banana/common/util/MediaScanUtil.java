package com.my.banana.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Tells the media store about a file the app has written, so other apps can see it. */
public class MediaScanUtil {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
