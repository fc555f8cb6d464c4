/*
 * Dialog-styled entry screen that starts a WeChat login through the Umeng share SDK, or moves on
 * to the other login screen. A WeChat login needs the agreed flag: if it is unset, a consent
 * dialog must be confirmed first. The auth result is turned into a ParamInfo and handed to
 * ThirdPartLoginHelper, which reports back through onSuccess or onFailed. Progress is signalled to
 * other screens with RxBus "refresh" events ("logining", "hide_login", "userinfo"). Both callbacks
 * post to the handler, which closes the activity.
 */
package com.my.banana.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.model.ParamInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.login.thirdparty.ThirdPartLoginHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录注册选择界面
 */
public class PreLoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartLoginHelper.LoginCallback {
    /**
     * Filled in initView. agreed mirrors the checkbox image and starts false, so the first WeChat
     * tap always asks for consent.
     */
    ImageView choiceIv;
    boolean agreed = false;
    UMShareAPI shareApi;
    /**
     * Created with the no-arg constructor, so it runs on the looper of the thread that builds the
     * activity. Every message ends in finish(); what == 1 shows a toast first.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1: login failed, obj carries the error message
            if (msg.what == 1) {
                String info = (String) msg.obj;
                Toast.makeText(PreLoginActivity.this, "登录失败，请稍候重试:" + info, Toast.LENGTH_SHORT).show();

            }
            finish();
        }
    };
    UMAuthListener wxAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {

            // Acts only when the platform name contains "wx"; any other completion is ignored.
            // Gender "男" gives sex "m" and any other value gives "f". The openid goes into
            // authpassword, and the contact fields are set to empty strings.
            if (platform.getName().contains("wx")) {
                ParamInfo info = new ParamInfo();
                info.authtype = "weixin";
                info.authname = map.get("name");
                info.authpassword = map.get("openid");
                info.authunionid = map.get("unionid");
                info.name = map.get("name");
                info.sex = map.get("gender").equals("男") ? "m" : "f";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = map.get("iconurl");
                submitLogin(info);

            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
            // Closes the "登录中..." dialog that the "logining" event opened.
            RxBus.get().post("refresh", new RefreshEvent("hide_login"));
            if (throwable.getMessage().contains("没有安装应用")) {
                ToastUtil.show(PreLoginActivity.this, "请先安装微信！");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {

        }
    };

    /**
     * setTheme must come before setContentView so the layout is inflated with the dialog style.
     * shareApi must be set before a click can reach onClick.
     */
    private void initView() {
        setTheme(R.style.ActivityDialogStyle);
        setContentView(R.layout.activity_prelogin);
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.sign_weixin_btn).setOnClickListener(this);
        findViewById(R.id.sign_other_btn).setOnClickListener(this);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceIv = (ImageView) findViewById(R.id.m_choice_iv);
        choiceIv.setOnClickListener(this);
        shareApi = UMShareAPI.get(this);
    }

    /**
     * A failure to start the activity is printed and swallowed, so the caller is never thrown at.
     */
    public static void launch(Activity activity) {

        try {
            Intent intent = new Intent(activity, PreLoginActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes this activity as the callback, so the result comes back through onSuccess or
     * onFailed.
     */
    private void submitLogin(ParamInfo data) {

        ThirdPartLoginHelper.getInstance().loginWeixin(this, data, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swaps this screen for the other login screen rather than stacking on top of it.
            case R.id.sign_other_btn:
                Intent intent = new Intent(this, OtherLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            // Toggles consent and swaps the checkbox image so the two stay in step.
            case R.id.m_choice_iv:
                if (agreed) {
                    agreed = false;
                    choiceIv.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    agreed = true;
                    choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            case R.id.privacy:
                SpreadWebActivity.start(PreLoginActivity.this, getString(R.string.app_name) + "隐私政策",
                        "http://www.legal.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=ExampleCorp&type=py&abb=ExampleCorp");
                break;
            case R.id.user_statement:
                SpreadWebActivity.start(PreLoginActivity.this, "用户服务条款",
                        "http://www.legal.example/newapp/default/#/?app=香蕉配音&c=ExampleCorp&type=py&abb=ExampleCorp");
                break;
            case R.id.sign_weixin_btn:
                // Without consent the dialog is shown and this click ends here; on confirm, the
                // same login steps run inside the dialog's listener.
                if (!agreed) {
                    // Ask for consent first; on confirm, mark as agreed and continue with WeChat login
                    DialogHelper.showConsentDialog(this, new BaseDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, View contentView) {
                            agreed = true;
                            choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            RxBus.get().post("refresh", new RefreshEvent("logining"));

                            shareApi.getPlatformInfo(PreLoginActivity.this, SHARE_MEDIA.WEIXIN, wxAuthListener);
                            finish();
                        }
                    });
                    return;
                }

                // "logining" is posted before the auth request starts; onError later posts
                // "hide_login" to undo it. The activity finishes right after the request, and the
                // auth result arrives through wxAuthListener.
                RxBus.get().post("refresh", new RefreshEvent("logining"));
                shareApi.getPlatformInfo(PreLoginActivity.this, SHARE_MEDIA.WEIXIN, wxAuthListener);
                finish();
                break;
            case R.id.exitBtn:
                finish();
                // Called after finish() so the exit uses the exportclose animation and no enter
                // animation.
                overridePendingTransition(R.anim.exportclose, 0);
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
    public void onFailed(String errMsg) {

        // The message routes the failure text to the handler's thread, where the toast and
        // finish() run.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = errMsg;
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess() {
        // Other screens get the "userinfo" refresh first; then what == 0 makes the handler finish
        // without a toast.
        RxBus.get().post("refresh", new RefreshEvent("userinfo"));
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

}
