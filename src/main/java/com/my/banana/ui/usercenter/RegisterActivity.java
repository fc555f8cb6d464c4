/*
 * Runs an account screen that registers by email and password or signs in through WeChat or QQ via
 * the Umeng share API. The shared agreed flag gates the confirm, wx and qq actions: while it is
 * false a consent dialog appears, and confirming it sets the flag and carries on with the action.
 * Email registration checks the fields, shows a progress dialog and calls RegisterPresenter, whose
 * callbacks post Messages to a local Handler that closes the dialog and either opens
 * ModifyActivity or shows the error. Third-party sign-in goes getPlatformInfo, then
 * authListener.onComplete, which builds a ParamInfo for ThirdPartLoginHelper, then onSuccess or
 * onFailed, then loginHandler.
 */
package com.my.banana.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.RegisterPresenter;
import com.my.banana.bl.bizinterface.model.ParamInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.login.thirdparty.ThirdPartLoginHelper;
import com.my.utils.strings.StringUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ThirdPartLoginHelper.LoginCallback {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Umeng API, so the authorization that getPlatformInfo opens
        // can report back to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Set in initView and used by the wx and qq buttons to request platform info.
     */
    UMShareAPI shareApi;

    private EditText confirmPasswordInput;

    /**
     * A new presenter is created and stored here on each submit that passes validation.
     */
    RegisterPresenter registerPresenter;

    private EditText passwordInput;

    private EditText emailInput;


    /**
     * Sets the content view, so it must run before the findViewById lookups that follow it in
     * onCreate.
     */
    void initView() {
        setContentView(R.layout.activity_register);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.register);
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        shareApi =UMShareAPI.get(this);
        accountLayout = findViewById(R.id.m_account_rl);
        // Runs before the status check below, so that check reads the state left after this call.
        MyApplication.getInstance().initSdkAfterPermission();
        // Hide third-party login when the Umeng SDK is not initialised
        if (!UMConfigure.getInitStatus()){
            accountLayout.setVisibility(View.GONE);
            findViewById(R.id.wx).setVisibility(View.GONE);
            findViewById(R.id.qq).setVisibility(View.GONE);
        }
    }

    /**
     * Hidden together with the wx and qq buttons when Umeng reports it is not initialised.
     */
    RelativeLayout accountLayout;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back: {
                finish();
                break;
            }
            case R.id.user_statement: {
                SpreadWebActivity.start(this, "用户服务条款", "http://www.app.example/newapp/default/#/?app=香蕉配音&c=示例网络科技有限公司&type=py&abb=示例网络");
                break;
            }
            case R.id.privacy: {
                SpreadWebActivity.start(this, getString(R.string.app_name) + "隐私政策", "http://www.app.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=示例网络科技有限公司&type=py&abb=示例网络");
                break;
            }
            case R.id.confirm: {
                // Without consent, registration waits for the dialog; the return keeps
                // submitRegister from also running now.
                if (!agreed) {
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View view) {
                            agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            submitRegister();
                        }
                    });
                    return;
                }
                submitRegister();
                break;
            }
            case R.id.m_choice_iv: {
                // Toggles consent and swaps the icon: true gives icon_unchoice and false,
                // icon_choice_pay gives true.
                if (agreed){
                    agreed =false;
                    choiceImage.setImageResource(R.mipmap.icon_unchoice);
                    break ;
                }
                agreed =true;
                choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                break;
            }
            case R.id.wx: {
                if (!agreed) {
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View view) {
                            agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            shareApi.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.WEIXIN,authListener);
                            // The refresh event is posted as soon as platform info is requested,
                            // before authorization has finished.
                            RxBus.get().post("refresh", new RefreshEvent("logining"));
                        }
                    });
                    return;
                }
                // With consent already given, WeChat authorization starts at once and its result
                // arrives in authListener.
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN,authListener);
                RxBus.get().post("refresh",new RefreshEvent("logining"));
                break;
            }
            case R.id.qq: {
                if (!agreed) {
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View view) {
                            agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            shareApi.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.QQ,authListener);
                            RxBus.get().post("refresh",new RefreshEvent("logining"));

                        }
                    });
                    return;
                }
                // Same flow as WeChat, but for the QQ platform.
                shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ,authListener);
                RxBus.get().post("refresh",new RefreshEvent("logining"));

                break;
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        emailInput = (EditText) findViewById(R.id.input_mail);
        passwordInput = (EditText) findViewById(R.id.input_pd);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_pd);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceImage = findViewById(R.id.m_choice_iv);
        findViewById(R.id.confirm).setOnClickListener(this);
        choiceImage.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Intent intent =new Intent(RegisterActivity.this,ModifyActivity.class);
                    RegisterActivity.this.startActivity(intent);
                    finish();
                    break;
                }
                case 1: {
                    String e = (String) msg.obj;
                    Toast.makeText(RegisterActivity.this, "登录失败，请稍候重试:" + e, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // Runs after both cases, so the screen also closes after a failed third-party sign-in.
            RegisterActivity.this.finish();
        }
    };

    @Override
    public void onFailed(final String errorMsg) {
        // The result goes through loginHandler, so the toast and activity changes run on the
        // thread the handler was created on.
        Message message =new Message();
        message.what =1;
        message.obj =errorMsg;
        loginHandler.sendMessage(message);
    }

    @Override
    public void onSuccess() {
        Message message =new Message();
        message.what =0;
        loginHandler.sendMessage(message);
    }

    /**
     * onStart, onError and onCancel are empty, so a failed or cancelled authorization leaves the
     * screen as it is, with no message.
     */
    UMAuthListener authListener =new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {


        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WeChat is chosen when the platform name contains "wx", QQ only when it equals "qq";
            // any other platform does nothing.
            if (platform.getName().contains("wx")){
                ParamInfo paramInfo =new ParamInfo();
                paramInfo.authtype ="weixin";
                paramInfo.authname = data.get("name");
                // For WeChat the openid serves as authpassword and the unionid as authunionid.
                paramInfo.authpassword =data.get("openid");
                paramInfo.authunionid =data.get("unionid");
                paramInfo.name =data.get("name");
                // sex is "m" only when gender is exactly 男; any other value gives "f".
                paramInfo.sex = !data.get("gender").equals("男")?"f":"m";
                // Contact fields are sent as empty strings, not left unset.
                paramInfo.qq ="";
                paramInfo.telephone ="";
                paramInfo.weixin ="";
                paramInfo.email ="";
                paramInfo.photo =data.get("iconurl");
                registerThirdParty(paramInfo);
            }else if (platform.getName().equals("qq"))
            {
                ParamInfo paramInfo =new ParamInfo();
                paramInfo.authtype ="qq";
                paramInfo.authname = data.get("name");
                // For QQ the uid takes the place of the openid as authpassword.
                paramInfo.authpassword =data.get("uid");
                paramInfo.authunionid =data.get("unionid");
                paramInfo.name =data.get("name");
                paramInfo.sex = !data.get("gender").equals("男")?"f":"m";
                paramInfo.qq ="";
                paramInfo.telephone ="";
                paramInfo.weixin ="";
                paramInfo.email ="";
                paramInfo.photo =data.get("iconurl");
                registerThirdParty(paramInfo);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };
    private void registerThirdParty(ParamInfo paramInfo){
        // Both platforms use this same helper call, with this activity as the LoginCallback, so
        // the outcome comes back through onSuccess or onFailed.
        ThirdPartLoginHelper.getInstance().loginWeixin(this, paramInfo, RegisterActivity.this);
    }

    /**
     * Starts false, so the first confirm, wx or qq tap opens the consent dialog.
     */
    boolean agreed = false;
    ImageView choiceImage;

    /**
     * Checks the email, password and confirmation in turn before calling the presenter.
     */
    private void submitRegister() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // The first failed check shows its toast and returns; for example, a filled email with an
        // empty password stops at the password prompt.
        if (StringUtil.isEmpty(email)) {
            Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(password)) {
            Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(confirmPassword)) {
            Toast.makeText(this, "请确认您的密码", Toast.LENGTH_LONG).show();
            return;
        }
        // The comparison is exact with no trimming, so "abc" and "abc " count as different and are
        // rejected.
        if (!confirmPassword.equals(password)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
            return;
        }
        // Shown only once all checks pass; the handler below dismisses it on success and on
        // failure.
        ProgressDialog progressDialog = ProgressDialog.show(this, null, "注册中...");
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        progressDialog.dismiss();
                        // On success the activity closes and ModifyActivity opens; the text in
                        // msg.obj is not shown in this case.
                        finish();
                        Intent intent =new Intent(RegisterActivity.this,ModifyActivity.class);
                        RegisterActivity.this.startActivity(intent);
                        break;
                    }
                    case 1: {
                        progressDialog.dismiss();
                        // On failure the screen stays open and the presenter's error text is
                        // shown.
                        Toast.makeText(RegisterActivity.this, (CharSequence)msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        };
        registerPresenter = new RegisterPresenter(this);
        // Registers in "email" mode with the entered email and password; both callbacks post to
        // the local handler instead of touching views directly.
        registerPresenter.register(new RegisterPresenter.RegisterCallback() {
            @Override
            public void onFailed(String errorMsg) {
                Message message =new Message();
                message.what =1;
                message.obj =errorMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                Message message =new Message();
                message.what =0;
                message.obj ="注册成功,请前往登录";
                handler.sendMessage(message);
            }
        },"email",email,password);
    }
}
