package com.my.banana.dialog;

import android.content.Context;

import com.my.banana.login.callback.Action;

/**
 * Asks the buyer to accept the membership agreement before paying; accepting runs the action.
 */
public class ShowVipXieyiDialog extends ConfirmDialog {
    private Action action;

    public ShowVipXieyiDialog(Context context) {
        super(context);
        setTitleText("会员服务协议");
        setMessage("开通会员前，请阅读并同意《会员服务协议》");
        setPositiveButton("同意并继续", 0, 0, v -> {
            if (action != null) {
                action.run();
            }
        });
        setNegativeButton("不同意", null);
    }

    public void setOnAgreeListener(Action action) {
        this.action = action;
    }
}
