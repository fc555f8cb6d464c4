/*
 * Acts as an XXPermissions interceptor that puts an app dialog in front of the system permission
 * request. launchPermissionRequest marks each requested permission in preferences, and a later
 * request for a marked permission shows the showRationale dialog instead. Otherwise it explains
 * the still-denied permissions and, on confirmation, hands the list to PermissionFragment with
 * this interceptor. The rationale field carries the dialog text and is cleared in
 * finishPermissionRequest.
 */
package com.my.banana.permission;

import com.my.banana.common.util.PrefsHelper;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.hjq.permissions.PermissionFragment;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;


public final class PermissionRequester implements IPermissionInterceptor {
    private PopupWindow popupWindow;
    /**
     * Text shared across calls: launchPermissionRequest builds it only when empty, and
     * finishPermissionRequest resets it so the next request builds fresh text.
     */
    private String rationale = null;

    private void dismissPopup() {
        if (popupWindow == null) {
            return;
        }
        // Nothing displayed or already dismissed
        if (! popupWindow.isShowing()){
            return;
        }
        popupWindow.dismiss();
    }

    @Override
    public void finishPermissionRequest(Activity activity, List<String> list, boolean skipped, OnPermissionCallback callback) {
        rationale = null;
        dismissPopup();
    }

    /**
     * Sets rationale to a message embedding the joined permission labels; the positive button
     * passes the same label text to StoragePermissionHelper, and the negative one just closes.
     */
    public void showRationale(Context context, List<String> permissions) {
        rationale = "我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的" + PermissionMessages.getPermissionsText(context, permissions) + "。";
        new AlertDialog.Builder(context)
                .setTitle("需要权限").setMessage(rationale)
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoragePermissionHelper.checkStoragePermission(context, PermissionMessages.getPermissionsText(context, permissions));
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> list, OnPermissionCallback callback) {
        // A permission that was already asked for once leads to the settings dialog instead
        for (String permission : list) {
            // Marks as it goes, so with [A, B] where only B was asked before, A is stored as 1 and
            // then showRationale runs for the whole list. A missing entry reads as the default 0.
            if (((int) PrefsHelper.get(MyApplication.getInstance(), permission, 0)) == 1) {
                showRationale(activity, list);
                return;
            }
            PrefsHelper.put(MyApplication.getInstance(), permission, 1);
        }
        // Only permissions still denied feed the hint and any onDenied report.
        List<String> deniedPermissions = XXPermissions.getDenied(activity, list);
        if (TextUtils.isEmpty(rationale)) {
            rationale = PermissionMessages.getPermissionHint(activity, deniedPermissions);
        }
        AppUtils.showTwoButtonDialog(activity, activity.getString(R.string.common_permission_description), rationale,
                activity.getString(R.string.common_permission_denied),
                activity.getString(R.string.common_permission_granted), new CodeListener() {
                    @Override
                    public void onCode(int code) {
                        // Code 1 starts the library's request on a copy of the full list; any
                        // other code reports the denied subset, and a null callback gets nothing.
                        if (code == 1) {
                            PermissionFragment.launch(activity, new ArrayList<>(list),
                                    PermissionRequester.this, callback);
                        } else {
                            if (callback == null) return;
                            callback.onDenied(deniedPermissions, false);
                        }
                    }
                });
    }


}
