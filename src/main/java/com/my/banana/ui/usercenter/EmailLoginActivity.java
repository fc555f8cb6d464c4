/*
 * Email and password login screen. A confirm click first requires consent to the terms, through
 * the checkbox image or a consent dialog. It then checks both fields, writes the credentials onto
 * the shared UserInfo instance and calls LoginApi. Login results come back as Messages to a
 * Handler, so toasts, dialogs and navigation run on the thread that built it. On success the
 * screen saves the auth type, opens mobile binding when no telephone is known, posts a refresh
 * event on RxBus, runs a pay check and closes. Third-party login results take the same route
 * through a separate handler.
 */
package com.my.banana.ui.usercenter;

import android.util.Log;
import com.my.banana.common.util.PrefsHelper;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.LoginApi;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.login.thirdparty.ThirdPartLoginHelper;
import com.my.utils.strings.StringUtil;


/**
 * Serves as the click listener for every clickable view in its layout and as the result callback
 * for third-party login.
 */
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartLoginHelper.LoginCallback {

    /**
     * 邮箱地址
     */
    private EditText emailEt;
    /**
     * 密码
     */
    private EditText passwordEt;
    ImageView choiceIv;
    /**
     * Consent flag that gates login; it starts false for each new instance and is flipped by the
     * checkbox image or set by the consent dialog.
     */
    boolean agreed = false;

    /**
     * Replaced with a new instance on every login attempt.
     */
    LoginApi loginApi;

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    PayInfoManage.getInstance(EmailLoginActivity.this).checkPay("",null);
                    break;
                case 1:
                    String message1 = (String) msg.obj;
                    Toast.makeText(EmailLoginActivity.this, message1, Toast.LENGTH_SHORT).show();
                    break;
            }
            finish();
        }
    };


    /**
     * Validates the input, shows a blocking progress dialog and starts the request; only the local
     * handler closes the dialog.
     */
    private void doLogin() {
        String email = emailEt.getText().toString();
        String password = passwordEt.getText().toString();
        // An empty field shows a toast and returns before UserInfo is changed or any dialog or
        // request is started.
        if (StringUtil.isEmpty(email)) {
            Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(password)) {
            Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
            return;
        }

        // These are set before the request is sent, so they remain on the shared UserInfo instance
        // even when login then fails.
        UserInfo.getInstance().authName = email;
        UserInfo.getInstance().authPassword = password;
        UserInfo.getInstance().authType = "email";

        ProgressDialog progressDialog = ProgressDialog.show(this, null, "登录中...");
        // The callback is not assumed to run on the UI thread; sending a Message hands the result
        // to this handler, which was created while handling a click.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        progressDialog.dismiss();
                        String message = (String) msg.obj;
                        Toast.makeText(EmailLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Records that the last login used email.
                        PrefsHelper.put(EmailLoginActivity.this, "authtype", "email");
                        // With no telephone on record, the binding screen is opened with type
                        // "email"; this screen still finishes right after, so Back from binding
                        // does not return here.
                        if (StringUtil.isEmpty(UserInfo.getInstance().telephone)) {
                            Intent intent = new Intent();
                            intent.setClass(EmailLoginActivity.this, BindMobileActivity.class);
                            intent.putExtra("type", "email");
                            startActivity(intent);
                        }
                        RxBus.get().post("refresh", new RefreshEvent("login"));
                        PayInfoManage.getInstance(EmailLoginActivity.this).checkPay("",null);
                        finish();
                        break;
                    case 1:
                        progressDialog.dismiss();
                        String message1 = (String) msg.obj;
                        Toast.makeText(EmailLoginActivity.this, message1, Toast.LENGTH_SHORT).show();
                        // The screen stays open after a failure so the user can edit the fields
                        // and retry.
                        break;
                }
            }
        };

        loginApi = new LoginApi(EmailLoginActivity.this);
        // Arguments after the callback are the auth type, the email and the password, in that
        // order.
        loginApi.login(new LoginApi.Callback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = message;
                handler.sendMessage(msg);

            }

            @Override
            public void onSuccess(String message) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }, "email",email, password);

    }

    void initView() {
        setContentView(R.layout.activity_login_email);
        applyImmersionBar(findViewById(R.id.head));

        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.forget_pd).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        emailEt = findViewById(R.id.input_email);
        passwordEt = findViewById(R.id.input_pd);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceIv = findViewById(R.id.m_choice_iv);
        choiceIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only confirm can reach doLogin.
        switch (v.getId()) {
            case R.id.register: {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here means Back from registration skips this screen.
                finish();
            }
            break;
            case R.id.back:
                finish();
                break;
            case R.id.forget_pd: {
                Intent intent = new Intent(this, FindpasswordActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.confirm:
                // Without consent, the dialog's confirm both records consent, updating the
                // checkbox image to match, and logs in, so one tap completes both steps.
                if (!agreed) {
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View confirmButton) {
                            agreed = true;
                            choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            doLogin();

                        }
                    });

                } else
                    doLogin();
                break;
            case R.id.user_statement:
                SpreadWebActivity.start(this,"用户服务条款","http://www.app-site.example/newapp/default/#/?app=香蕉配音&c=示例企业&type=py&abb=示例");
                break;
            case R.id.privacy:
                SpreadWebActivity.start(this,getString(R.string.app_name) + "隐私政策","http://www.app-site.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=示例企业&type=py&abb=示例");
                break;
            case R.id.m_choice_iv:
                // Toggles consent and keeps the checkbox image in step with the flag.
                if (agreed) {
                    agreed = false;
                    choiceIv.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    agreed = true;
                    choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Third-party failure is forwarded as what 1 with the message, matching the cases in
     * resultHandler.
     */
    @Override
    public void onFailed(String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        resultHandler.sendMessage(msg);
    }

    @Override
    public void onSuccess() {

        Log.d("ThirdPartLogin", "onSuccess " + "EmailLoginActivity");
        // No obj is set because the success case in resultHandler does not read one.
        Message msg_1 = new Message();
        msg_1.what = 0;
        resultHandler.sendMessage(msg_1);
    }
}
