/*
 * A bottom-anchored dialog that redeems a code the user types in. The pay button first checks that
 * the input is non-empty and that the user is logged in. If the user is not logged in, it offers a
 * confirm dialog that leads to the login page. A valid request shows a progress dialog and calls
 * CouponExchangeApi from an AsyncTask's background method. The API callbacks post to
 * messageHandler, which dismisses the progress dialog and shows a toast. A success message also
 * closes this dialog, while a failure leaves it open for another try.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.ToastUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.AppManager;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.CouponExchangeApi;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.common.util.AppUtils;
import com.my.utils.strings.StringUtil;

/**
 * 现金券弹层
 */
public class CashCouponDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for toasts, the progress dialog, the API and the login redirect; the login page opens
     * from it only when it is an Activity.
     */
    Context context;
    EditText couponEt;
    ImageView closeIv;
    TextView payTv;
    /**
     * Assigned in exchangeCoupon just before the request starts, so it exists by the time either
     * callback posts a message.
     */
    ProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success, posted by onSuccess: this dialog closes along with the progress dialog.
                case 0:
                    progressDialog.dismiss();
                    String message = (String) msg.obj;
                    ToastUtil.show(context, message);
                    CashCouponDialog.this.dismiss();
                    break;
                // Failure, posted by onFailed: only the progress dialog closes, so the user can
                // correct the code and retry.
                case 1:
                    progressDialog.dismiss();
                    String failedMessage = (String) msg.obj;
                    ToastUtil.show(context, failedMessage);
                    break;
            }
        }
    };

    public CashCouponDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_coupon);
        Window window = getWindow();

        if (window != null) {
            // Full width with wrap-content height; combined with BOTTOM gravity and the animation
            // style, the panel slides in from the bottom edge.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }

        couponEt = findViewById(R.id.m_coupon_et);
        closeIv = findViewById(R.id.m_close_iv);
        payTv = findViewById(R.id.m_pay_tv);
        payTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    private void exchangeCoupon() {
        // Shown before the task starts and dismissed only by messageHandler, so it stays up until
        // a callback answers.
        progressDialog = ProgressDialog.show(context, null, "兑换中，请稍候...");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                CouponExchangeApi api = new CouponExchangeApi(context);
                api.exchange(new CouponExchangeApi.ExchangeCallback() {
                    @Override
                    public void onFailed(String message) {
                        Message msg = new Message();
                        msg.what = 1;// 错误提示
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int vipIndex) {
                        Message msg = new Message();
                        msg.what = 0;// 成功
                        msg.obj = "兑换成功!";
                        messageHandler.sendMessage(msg);
                        // After a successful redemption the pay state is checked again through
                        // PayInfoManage, with an empty string and a null argument.
                        PayInfoManage.getInstance(context).checkPay("", null);
                    }
                }, couponEt.getText().toString());

                // The task's own result is always null; the outcome reaches the UI only through
                // the callbacks and messageHandler.
                return null;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_pay_tv:// 兑换
                // An empty code stops here with a toast, before the login check or any network
                // call.
                if (StringUtil.isEmpty(couponEt.getText().toString())) {
                    ToastUtil.show(context, "请输入兑换码号");
                } else if (UserInfo.getInstance().isLoggedIn()) {
                    exchangeCoupon();
                } else {
                    // Not logged in: confirming opens the login page, and cancelling just
                    // dismisses this prompt.
                    ConfirmDialog2 dialog = new ConfirmDialog2(context, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Casts only when context really is an Activity; otherwise it falls
                            // back to AppManager's top activity.
                            if (context instanceof Activity) {
                                AppUtils.openLoginPage((Activity) context);
                            } else {
                                AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                            }
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }
}
