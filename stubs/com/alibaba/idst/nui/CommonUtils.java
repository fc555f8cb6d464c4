// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui) helpers: no model assets to copy.
package com.alibaba.idst.nui;

import android.content.Context;

public class CommonUtils {
    public static boolean copyAssetsData(Context context) {
        return true;
    }

    public static String getModelPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/asr_my";
    }
}
