package com.my.banana.dialog;

import android.app.Activity;
import android.content.Intent;

import com.my.banana.ui.usercenter.ChargeActivity;

/**
 * Shown after login to a user without membership: what membership gives, and a way to the
 * membership page.
 */
public class NoticeDialog extends ConfirmDialog {

    public NoticeDialog(Activity activity) {
        super(activity);
        setTitleText("温馨提示");
        setMessage("开通会员，畅享全部主播、更多字数与无限导出");
        setPositiveButton("去开通", 0, 0, v -> activity.startActivity(new Intent(activity, ChargeActivity.class)));
        setNegativeButton("以后再说", null);
    }
}
