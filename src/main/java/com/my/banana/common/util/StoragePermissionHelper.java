package com.my.banana.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.login.callback.Action;

import java.util.List;

/**
 * Runtime permissions over XXPermissions. A refusal is remembered in the preferences under the
 * caller's refuse key (e.g. "refuse_sdcard"), which callers read to show only a toast next time;
 * a grant clears it.
 */
public class StoragePermissionHelper {

    public static boolean isPermissionGranted(Context context, String permission) {
        return XXPermissions.isGranted(context, permission);
    }

    /** Asks for the permission and runs action (if any) once it is granted. */
    public static void requestPermission(Activity activity, String permission, String refuseKey, Action action) {
        XXPermissions.with(activity)
                .permission(permission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (!allGranted) {
                            return;
                        }
                        PrefsHelper.put(activity, refuseKey, false);
                        if (action != null) {
                            action.run();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        PrefsHelper.put(activity, refuseKey, true);
                    }
                });
    }

    /** Explains why storage is needed; agreeing runs action (the request), refusing is remembered. */
    public static void showPermissionDialog(Activity activity, Action action) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleText("使用提示");
        dialog.setMessage("存储权限用于读取和保存您的音频、视频文件");
        dialog.setNegativeButton("不同意", v -> PrefsHelper.put(activity, "refuse_sdcard", true));
        dialog.setPositiveButton("同意", 0, 0, v -> action.run());
        dialog.show();
    }

    public static void showPermissionToast(Context context, String permissionName) {
        ToastUtil.show(context, "请在设置中开启" + permissionName);
    }

    /** Shown when the permission was refused before: "前往" leads to the app's settings page. */
    public static void showRationaleDialog(Context context, String permission) {
        new AlertDialog.Builder(context)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的权限。")
                .setPositiveButton("前往", (dialog, which) -> openSettings(context, permission))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Opens the settings page where the user grants what message names. */
    public static void checkStoragePermission(Context context, String message) {
        ToastUtil.show(context, "请开启" + message);
        openSettings(context, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    private static void openSettings(Context context, String permission) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        String action = "android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)
                ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent intent = new Intent(action, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                    .addFlags(intent.getFlags()));
        }
    }
}
