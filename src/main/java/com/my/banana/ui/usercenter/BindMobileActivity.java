/*
 * Binds a phone number to the current user through an SMS code. Tapping the code button validates
 * the number and asks SmsCodeSender for a code. On success the returned code and the phone it went
 * to are stored, and a 60-second countdown starts. Confirm compares the typed code and phone with
 * those stored values locally, then calls BindMobileRequester. Sender and failure callbacks reach
 * the UI through the handler's message codes. Leaving by back, skip or a successful bind triggers
 * PayInfoManage.checkPay.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.BindMobileRequester;
import com.my.banana.bl.bizinterface.SmsCodeSender;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppUtils;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.utils.strings.StringUtil;


public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    EditText phoneEdit, codeEdit,inviterEdit;
    TextView codeButton, titleView, skipButton;
    Button confirmButton;
    String phone, code;
    /**
     * Code returned by the last successful send. It stays null until a send succeeds, so any
     * confirm before then fails the equality check.
     */
    String serverCode;
    /**
     * Phone the stored code was sent to. Confirm requires the current input to equal it, so
     * changing the number after sending invalidates the code.
     */
    String codePhone;
    String status;
    /**
     * Seconds left on the resend timer. It is reset to 60 in onCreate and again when the timer
     * runs out.
     */
    private int countdown;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.show(BindMobileActivity.this,"验证码已发送!");
                    startCountdown();
                    break;
                case 1:
                    String msgDetail = (String) msg.obj;
                    ToastUtil.show(BindMobileActivity.this,msgDetail);
                    break;
                case 3:
                    finish();
                    break;
                case 4:
                    String message = (String) msg.obj;
                    ToastUtil.show(BindMobileActivity.this, message);
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs once per second. With countdown at 60 it shows 59, 58 … 0, then on the next tick drops
     * to -1, restores the label and colour, resets to 60 and makes the button clickable again.
     * That is 61 ticks in all.
     */
    private Runnable countdownRunnable = new Runnable() {
        public void run() {
            countdown--;
            if (countdown >= 0) {
                codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
                codeButton.setTextColor(getResources().getColor(R.color.color_999999));
                handler.postDelayed(this, 1000);
            } else {
                codeButton.setText("获取验证码");
                countdown = 60;
                codeButton.setClickable(true);
                codeButton.setTextColor(getResources().getColor(R.color.speed_line));
            }
        }
    };

    /**
     * Disables the button first, so it cannot start a second send or a second countdown while one
     * is running. The first decrement happens a second later, in the runnable.
     */
    private void startCountdown() {
        codeButton.setClickable(false);
        codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
        codeButton.setTextColor(getResources().getColor(R.color.color_999999));
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void sendCode() {
        SmsCodeSender sender = new SmsCodeSender(this);
        // Captures the number at request time, so codePhone records the number the code was sent
        // to even if the field changes before the callback.
        final String requestedPhone = phone;
        sender.sendSmsCode(new LoginListener() {
            @Override
            public void onSuccess(String str) {
                codePhone = requestedPhone;
                serverCode = str;
                // The UI work goes through the handler instead of touching views inside the
                // callback.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.obj = msg;
                message.what = 1;
                handler.sendMessage(message);
            }
        }, phone);
    }

    private void bindMobile() {
        // The singleton's telephone is set before the request starts, and onSuccess saves it to
        // file.
        UserInfo.getInstance().telephone = phone;
        BindMobileRequester bindRequester = new BindMobileRequester(this);
        bindRequester.bind(new BindMobileRequester.BindCallback() {
            @Override
            public void onSuccess(String userId) {
                status ="onSuccess";
                UserInfo.getInstance().saveToFile();
                PrefsHelper.put(BindMobileActivity.this,"isBind",false);
                PayInfoManage.getInstance(BindMobileActivity.this).checkPay("",null);
                RxBus.get().post("refresh",new RefreshEvent("login_complete"));
                finish();
            }

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which may already have started finishing the activity. Payment is
        // still re-checked.
        PayInfoManage.getInstance(this).checkPay("",null);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and the countdown runnable, so nothing updates views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code:
                phone = phoneEdit.getText().toString();
                // Empty input is rejected before format validation. Only a number passing
                // isValidPhone reaches sendCode.
                if (StringUtil.isEmpty( phone)) {
                    ToastUtil.show(BindMobileActivity.this,"请输入手机号!");
                    return;
                }
                if (!AppUtils.isValidPhone(phone)) {
                    ToastUtil.show(BindMobileActivity.this,"手机号格式不正确!");
                    return;
                }
                sendCode();
                break;
            case R.id.confirm:
                phone = phoneEdit.getText().toString();
                code = codeEdit.getText().toString();
                String inviter=inviterEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(BindMobileActivity.this,"请输入手机号!");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(BindMobileActivity.this,"请输入验证码!");
                    return;
                }
                // Confirm does not check the phone format itself. Requiring phone to equal
                // codePhone means it must match a number that already passed validation and got a
                // code.
                if (!code.equals(serverCode) || !phone.equals(codePhone)) {
                    ToastUtil.show(BindMobileActivity.this,"验证码不正确!");
                    return;
                }
                bindMobile();
                break;
            case R.id.back:
            case R.id.m_skip_tv:
                PayInfoManage.getInstance(this).checkPay("",null);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        String type = getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        skipButton = (TextView) findViewById(R.id.m_skip_tv);
        titleView = (TextView) findViewById(R.id.title);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        codeEdit = (EditText) findViewById(R.id.code_et);
        inviterEdit = (EditText) findViewById(R.id.m_inviter_et);
        codeButton = (TextView) findViewById(R.id.code);
        confirmButton = (Button) findViewById(R.id.confirm);

        titleView.setText("手机绑定");
        applyImmersionBar(findViewById(R.id.head));
        countdown = 60;
        findViewById(R.id.back).setOnClickListener(this);

        // With no status extra, the user may skip binding. With any status, the isBind flag is set
        // to true and skip is hidden, so the user must bind or go back.
        if (StringUtil.isEmpty(status)) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            PrefsHelper.put(this,"isBind",true);
            skipButton.setVisibility(View.GONE);
        }

        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }
}
