package com.my.banana.base.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hjq.toast.ToastUtils;

/**
 * Sends the user to the app's page in the installed app store to get the current version.
 */
public class UpgradeHelper {
    private final Context context;

    public UpgradeHelper(Context context) {
        this.context = context;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("请到应用市场升级版本");
        }
    }
}
