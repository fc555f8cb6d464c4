/*
 * Runs a login screen that offers SMS-code login, email-and-password login, and WeChat or QQ
 * authorization through the social SDK, and each path requires the user to accept the terms first.
 * Callbacks from the login, SMS and invite APIs become Messages for one Handler, which shows
 * toasts, starts the resend countdown or closes the screen. SMS and social logins go through
 * ThirdPartLoginHelper and report back through this activity's onSuccess and onFailed, and success
 * may bind an invite code before closing. Click handlers write fields such as loginType, agreed,
 * phone and serverSmsCode, and later callbacks read them.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.InviteApi;
import com.my.banana.bl.bizinterface.LoginApi;
import com.my.banana.bl.bizinterface.SmsCodeSender;
import com.my.banana.bl.bizinterface.model.ParamInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.login.thirdparty.ThirdPartLoginHelper;
import com.my.utils.strings.StringUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;


import java.util.Map;

/**
 * Implements LoginCallback so that the SMS and social logins started through ThirdPartLoginHelper
 * report to onSuccess and onFailed at the bottom of this class.
 */
public class OtherLoginActivity extends BaseActivity implements ThirdPartLoginHelper.LoginCallback {

    /**
     * Passes no extras, so the screen always opens on the SMS tab with empty inputs.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OtherLoginActivity.class));
    }

    @BindView(R.id.m_sms_tv)
    TextView mSmsTv;
    @BindView(R.id.m_email_tv)
    TextView mEmailTv;
    @BindView(R.id.m_phone_et)
    EditText mPhoneEt;
    @BindView(R.id.m_code_et)
    EditText mCodeEt;
    @BindView(R.id.m_code_tv)
    TextView mCodeTv;
    @BindView(R.id.m_email_et)
    EditText mEmailEt;
    @BindView(R.id.m_pwd_et)
    EditText mPwdEt;
    @BindView(R.id.m_forget_tv)
    TextView mForgetTv;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    @BindView(R.id.m_sms_ll)
    LinearLayout mSmsLl;
    @BindView(R.id.m_email_ll)
    LinearLayout mEmailLl;
    @BindView(R.id.m_invite_et)
    EditText mInviteEt;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    /**
     * Selected tab: 1 means SMS login and any other value (the email tab sets 2) means email
     * login; only the confirm button reads it.
     */
    int loginType = 1;
    /**
     * Taken from the input each time the code button is pressed, even if validation then fails;
     * confirm and loginSms use this stored value, not the current text of the input.
     */
    String phone;
    String smsCode;
    /**
     * Code returned by SmsCodeSender. Confirm compares the typed code against it, so while no code
     * has been sent it stays null and any non-empty typed code is rejected.
     */
    String serverSmsCode;
    String email;
    String password;
    /**
     * Assigned only in the SMS branch of confirm; onSuccess binds it when it is not empty.
     */
    String inviteCode;
    /**
     * Toggled by the checkbox image. Each login path shows the consent dialog while this is false.
     */
    boolean agreed = false;
    /**
     * Seconds left before another code can be requested; initView sets it to 60 and the countdown
     * resets it to 60 when it runs out.
     */
    private int countdown;
    UMShareAPI shareAPI;
    // 0: close, 1: login failed, 2: code sent, 3: show error, 1000: email login done, 2000: phone login
     private final Handler handler = new Handler(new Handler.Callback() {

        // The Handler is built while the activity is constructed on the main thread, so these
        // cases run on the main looper and may touch views. Returning false also lets Handler's
        // default handleMessage run, which does nothing.
        @Override
        public boolean handleMessage(Message msg) {
            String s;
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                // A login failure shows the reason and then closes the screen instead of leaving
                // it open for a retry.
                case 1:
                    s = (String) msg.obj;
                    Toast.makeText(OtherLoginActivity.this, s, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // A code was sent, so the countdown keeps the code button disabled, continuing the
                // disable set in requestSmsCode.
                case 2:
                    ToastUtil.show(OtherLoginActivity.this, "验证码已发送!");
                    startCountdown();
                    break;
                case 3:
                    s = (String) msg.obj;
                    Toast.makeText(OtherLoginActivity.this, s, Toast.LENGTH_SHORT).show();
                    break;
                // Email login succeeded: the handler shows the returned text, posts a "refresh"
                // RxBus event tagged "login", runs the pay check and closes the screen.
                case 1000:
                    s = (String) msg.obj;
                    ToastUtil.show(OtherLoginActivity.this, s);
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    PayInfoManage.getInstance(OtherLoginActivity.this).checkPay("", null);
                    finish();
                    break;
                // Starts SMS login through the helper, just as the confirm button does.
                case 2000:
                        loginByPhone();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);
        ButterKnife.bind(this);
        initView();

    }

    void initView() {
        applyImmersionBar(findViewById(R.id.title_layout));
        // Hiding the email panel at start leaves the SMS tab showing, which matches the initial
        // loginType of 1.
        mEmailLl.setVisibility(View.GONE);
        mTitleTv.setText("登录");
        countdown = 60;
        // Kept in a field for the getPlatformInfo calls made by the wx and qq buttons.
        shareAPI = UMShareAPI.get(this);
    }



    /**
     * Shows the full count at once, and the runnable then ticks each second. Trace: the button
     * shows 60s, after 1 s it shows 59s, after 60 s it shows 0s, and at 61 s countdown reaches -1
     * and the button resets.
     */
    private void startCountdown() {
        mCodeTv.setClickable(false);
        mCodeTv.setText("获取验证码(" + String.valueOf(countdown) + "s)");
        mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
        handler.postDelayed(countdownRunnable, 1000);
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                mCodeTv.setText("获取验证码(" + String.valueOf(countdown) + "s)");
                mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
                handler.postDelayed(this, 1000);
            } else {

                // The count has passed zero: the button gets its plain label back, the count
                // returns to 60, the button is clickable again and takes the accent color, so the
                // next press can send a new code.
                mCodeTv.setText("获取验证码");
                countdown = 60;
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(getResources().getColor(R.color.speed_line));
            }
        }
    };

    /**
     * Receives the SDK's authorization result for both social buttons. Start and cancel do
     * nothing, so a cancelled authorization leaves the screen unchanged.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Any platform name containing "wx" is treated as WeChat. Its openid goes into
            // authpassword and its unionid into authunionid. A gender equal to the fixed string
            // becomes "m" and any other value becomes "f". The contact fields are sent as empty
            // strings.
            if (platform.getName().contains("wx")) {
                ParamInfo paramInfo = new ParamInfo();
                paramInfo.authtype = "weixin";
                paramInfo.authname = data.get("name");
                paramInfo.authpassword = data.get("openid");
                paramInfo.authunionid = data.get("unionid");
                paramInfo.name = data.get("name");
                paramInfo.sex = data.get("gender").equals("男") ? "m" : "f";
                paramInfo.qq = "";
                paramInfo.telephone = "";
                paramInfo.weixin = "";
                paramInfo.email = "";
                paramInfo.photo = data.get("iconurl");

                loginThirdParty(paramInfo);
            } else if (platform.getName().equals("qq")) {
                ParamInfo paramInfo = new ParamInfo();
                paramInfo.authtype = ("qq");
                paramInfo.authname = (data.get("name"));
                paramInfo.authpassword = (data.get("uid"));
                paramInfo.authunionid = (data.get("unionid"));
                paramInfo.name = data.get("name");
                paramInfo.sex = data.get("gender").equals("男") ? "m" : "f";
                paramInfo.qq = "";
                paramInfo.telephone = "";
                paramInfo.weixin = "";
                paramInfo.email = "";
                paramInfo.photo = data.get("iconurl");

                loginThirdParty(paramInfo);
            }
        }


        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Feedback appears only for the not-installed error, found by matching text in the
            // exception message; any other error gives no message.
            if (t.getMessage().contains("没有安装应用")) {
                if (platform.getName().contains("wx")) {
                    ToastUtil.show(OtherLoginActivity.this, "请先安装微信！");
                } else if (platform.getName().equals("qq")) {
                    ToastUtil.show(OtherLoginActivity.this, "请先安装QQ！");
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };


    /**
     * Uses the email and password fields that confirm sets. Success goes to case 1000 and failure
     * to case 3, which keeps the screen open. This path never reaches onSuccess, so it never binds
     * an invite code.
     */
    private void loginByEmail() {
        LoginApi api = new LoginApi(this);
        api.login(new LoginApi.Callback() {
            @Override
            public void onSuccess(String info) {
                Message message = new Message();
                message.what = 1000;
                message.obj = info;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String failedMsg) {
                Message message = new Message();
                message.obj = failedMsg;
                message.what = 3;
                handler.sendMessage(message);
            }
        }, "email", this.email, this.password);
    }

    private void loginByPhone() {

        ThirdPartLoginHelper.getInstance().loginSms(this, phone, this);
    }

    /**
     * The button is disabled before sending so repeated taps can't send twice. On failure the
     * error message is queued first and the re-enable runnable second, so the toast comes before
     * the button works again. On success the code is stored and case 2 starts the countdown.
     */
    private void requestSmsCode() {
        mCodeTv.setClickable(false);
        SmsCodeSender sender = new SmsCodeSender(this);
        sender.sendSmsCode(new LoginListener() {
            @Override
            public void onFailed(String failedMsg) {

                Message message = new Message();
                message.obj = failedMsg;
                message.what = 3;
                handler.sendMessage(message);
                handler.post(() -> mCodeTv.setClickable(true));
            }

            @Override
            public void onSuccess(String smsCode) {
                serverSmsCode = smsCode;
                handler.sendEmptyMessage(2);
            }
        }, phone);
    }

    /**
     * Both outcomes send case 0, so the screen closes whether binding succeeds or fails and the
     * result text is dropped.
     */
    private void bindInvite() {

        InviteApi api = new InviteApi(this);
        api.bindInvite(new InviteApi.InviteCallback() {
            @Override
            public void onSuccess(String msg) {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String failedMsg) {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }, inviteCode);
    }

    /**
     * Type 1 highlights the SMS tab, shows its panel and hides the forget-password link; INVISIBLE
     * keeps the link's layout space. Any other value shows the email panel and the link.
     */
    private void switchTab(int type) {
        if (type == 1) {
            mSmsTv.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mEmailTv.setTextColor(ContextCompat.getColor(this, R.color.third_txt));
            mSmsLl.setVisibility(View.VISIBLE);
            mEmailLl.setVisibility(View.GONE);
            mForgetTv.setVisibility(View.INVISIBLE);
        } else {
            mSmsTv.setTextColor(ContextCompat.getColor(this, R.color.third_txt));
            mEmailTv.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mSmsLl.setVisibility(View.GONE);
            mEmailLl.setVisibility(View.VISIBLE);
            mForgetTv.setVisibility(View.VISIBLE);
        }
    }

    private void loginThirdParty(ParamInfo paramInfo) {
        // WeChat and QQ both go through loginWeixin; only the authtype set in authListener tells
        // them apart.
        ThirdPartLoginHelper.getInstance().loginWeixin(this, paramInfo, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the SDK receive the answer from the platform app and then
        // call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.m_back_iv, R.id.m_sms_tv, R.id.m_email_tv, R.id.m_code_tv, R.id.m_forget_tv, R.id.privacy, R.id.user_statement, R.id.m_confirm_btn,
            R.id.m_choice_iv, R.id.wx, R.id.qq})
    public void onClick(View view) {
        // Only the forget-password branch uses this Intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_sms_tv:
                loginType = 1;
                switchTab(1);
                break;
            case R.id.m_email_tv:
                loginType = 2;
                switchTab(2);
                break;
            case R.id.m_choice_iv:
                if (agreed) {
                    agreed = false;
                    mChoiceIv.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    agreed = true;
                    mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            // The number is checked for emptiness first and then for format; a code is requested
            // only if both checks pass.
            case R.id.m_code_tv:
                phone = mPhoneEt.getText().toString();
                if (StringUtil.isEmpty(phone)) {
                    ToastUtil.show(OtherLoginActivity.this, "请输入手机号!");
                    break;
                }
                if (!AppUtils.isValidPhone(phone)) {
                    ToastUtil.show(OtherLoginActivity.this, "手机号格式不正确!");
                    break;
                }
                requestSmsCode();
                break;
            case R.id.m_forget_tv:
                // Opens password recovery and closes this screen.
                intent.setClass(this, FindpasswordActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.m_confirm_btn:
                // The SMS branch checks in order that a phone was captured, that a code was typed
                // and that it equals serverSmsCode, and only then checks consent.
                if (loginType == 1) {
                    smsCode = mCodeEt.getText().toString();
                    inviteCode = mInviteEt.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(OtherLoginActivity.this, "请输入手机号!");
                        break;
                    }
                    if (TextUtils.isEmpty(smsCode)) {
                        ToastUtil.show(OtherLoginActivity.this, "请输入验证码!");
                        break;
                    }
                    if (!smsCode.equals(serverSmsCode)) {
                        ToastUtil.show(OtherLoginActivity.this, "验证码不正确!");
                        break;
                    }
                    // Without consent the dialog appears. Only its confirm sets agreed, ticks the
                    // box and continues the same login, so the user does not tap login again.
                    if (!agreed) {
                        DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog, View view) {
                                agreed = true;
                                mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                                ThirdPartLoginHelper.getInstance().loginSms(OtherLoginActivity.this, phone, OtherLoginActivity.this);
                            }
                        });


                    } else {
                        ThirdPartLoginHelper.getInstance().loginSms(OtherLoginActivity.this, phone, OtherLoginActivity.this);

                    }

                } else {
                    // The email branch checks only that both fields are non-empty, with no format
                    // check, then applies the same consent rule before loginByEmail.
                    email = mEmailEt.getText().toString();
                    password = mPwdEt.getText().toString();
                    if (StringUtil.isEmpty(email)) {
                        ToastUtil.show(OtherLoginActivity.this, "请输入您的邮箱!");
                        break;
                    }
                    if (StringUtil.isEmpty(password)) {
                        ToastUtil.show(OtherLoginActivity.this, "请输入您的密码!");
                        break;
                    }
                    if (!agreed) {
                        DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog, View view) {
                                agreed = true;
                                mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                                loginByEmail();

                            }
                        });

                    } else {
                        loginByEmail();
                    }

                }
                break;
            case R.id.privacy:
                // Opens the privacy policy in an in-app web screen whose title is built from the
                // app name.
                SpreadWebActivity.start(this, getString(R.string.app_name) + "隐私政策", "http://www.dubbing.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=示例公司&type=py&abb=示例");
                break;
            case R.id.user_statement:
                SpreadWebActivity.start(this, "用户服务条款", "http://www.dubbing.example/newapp/default/#/?app=香蕉配音&c=示例公司&type=py&abb=示例");
                break;
            // Both social buttons make getPlatformInfo wait for consent in the same way, and the
            // result arrives in authListener.
            case R.id.wx:
                if (!agreed) {
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View view) {
                            agreed = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            shareAPI.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    });


                } else {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);

                }

                break;
            case R.id.qq:
                if (!agreed) {
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View view) {
                            agreed = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            shareAPI.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.QQ, authListener);
                        }
                    });


                } else {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);

                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages and the pending countdown runnable, so nothing updates views or
        // calls finish after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    // Closes the screen directly, or binds the entered invite code first
    @Override
    public void onSuccess() {
        // Only SMS confirm assigns inviteCode, so after a WeChat or QQ login it holds whatever the
        // last SMS confirm read, if any.
        if (StringUtil.isEmpty(inviteCode)) {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        } else {
            bindInvite();
        }

    }

    @Override
    public void onFailed(String failedMsg) {
        Message message = new Message();
        message.what = 1;
        message.obj = failedMsg;
        handler.sendMessage(message);
    }
}
