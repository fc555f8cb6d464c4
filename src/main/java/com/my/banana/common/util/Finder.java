package com.my.banana.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Where the QR image goes, and whether a companion app is installed. */
public class Finder {

    public static String getImgPath() {
        return StoragePaths.getImgDir() + "qrcode.png";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
