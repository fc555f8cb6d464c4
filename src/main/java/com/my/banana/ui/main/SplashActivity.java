/*
 * Runs the app's launch screen and gates first use on accepting the privacy statements. onCreate
 * compares the version code saved in preferences with the installed one: a match goes straight to
 * onAgree, otherwise StatementActivity opens and its answer returns as a "refresh" RxBus event.
 * Agreement initialises SDKs and device info, and starts the managers only when storage
 * permissions are granted and store verification succeeds. Refusal shows an in-place dialog with
 * linked policy pages. Every path that reaches checkPermissions or initManagers posts handler
 * message 1 after 1.5 seconds, and goHome then opens HomeActivity at most once and finishes.
 */
package com.my.banana.ui.main;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.PrefsHelper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.banana.DeviceInfo;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.bl.tts.SamplesManager;
import com.my.banana.ui.personal.PrivacyUtil;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.utils.strings.StringUtil;


public class SplashActivity extends BaseActivity {
    private TextView nameView;
    /**
     * Read from the launch intent. When true, goHome finishes without opening HomeActivity and
     * onCreate skips its brought-to-front exit.
     */
    public boolean justShowAd = false;
    /**
     * Guards against a second HomeActivity if goHome runs more than once. Both checkPermissions
     * and initManagers can queue message 1.
     */
    boolean homeOpened = false;
    /**
     * Built during field initialisation on the UI thread, so messages run on the main looper. What
     * 1 runs goHome, 2 opens a policy page, and 2000 shows the privacy dialog. Returning false
     * lets Handler.handleMessage run too, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    goHome();
                    break;
                case 2:
                    // arg1 == 1: user agreement link, otherwise privacy policy link
                    if (msg.arg1 == 1) {
                        SpreadWebActivity.start(SplashActivity.this, "用户服务条款", (String) msg.obj);
                    } else {
                        SpreadWebActivity.start(SplashActivity.this, getString(R.string.app_name) + "隐私政策", (String) msg.obj);
                    }
                    break;
                case 2000:
                    showPrivacyDialog();
                    break;
            }
            return false;
        }
    });

    private class LinkSpan extends ClickableSpan {
        private String url;
        int type;
        public LinkSpan(int type, String url) {
            this.url = url;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // The click is posted to the handler instead of starting the web page directly. The
            // link type travels in arg1 and the URL in obj.
            Message obtain = handler.obtainMessage(2);
            obtain.obj = url;
            obtain.arg1 = this.type;
            obtain.sendToTarget();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn blue and without the default underline.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);

        }
    }

    private void showPrivacyDialog() {
        final Dialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();

        // AlertDialog installs its own layout when first shown, so the custom layout is set after
        // show() to replace it.
        dialog.show();
        // Back and outside taps cannot close the dialog, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_statement);
        String pre = "感谢您使用" + getString(R.string.app_name) + "软件，在使用我们的软件前请您仔细阅读《隐私政策》及《用户协议》、为保证您可以正常使用本软件所有功能，请同意我们的协议。";
        TextView textContent = (TextView) dialog.findViewById(R.id.content);
        SpannableString spannableString = new SpannableString(pre);

        // Each span covers 6 characters, the bracketed title including its marks. The loop
        // searches again from start + 1, so every occurrence in the text is linked.
        int start = pre.indexOf("《用户协议》");
        while (start != -1) {
            spannableString.setSpan(new LinkSpan(1, "http://www.app.example/newapp/default/#/?app=香蕉配音&c=ExampleCorp&type=py&abb=Example"), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = pre.indexOf("《用户协议》", start + 1);
        }
        start = pre.indexOf("《隐私政策》");
        while (start != -1) {
            spannableString.setSpan(new LinkSpan(2, "http://www.app.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=ExampleCorp&type=py&abb=Example"), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = pre.indexOf("《隐私政策》", start + 1);
        }


        textContent.setText(spannableString);
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving the current version code makes the next launch take the onAgree branch in
                // onCreate until the app version changes.
                PrefsHelper.put(SplashActivity.this, "version", getVersionCode());
                onAgree();

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.disagreement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.exit(0);
                dialog.dismiss();
            }
        });

    }

    private void checkPermissions() {
        // The result is only recorded under "permissionsOk". Nothing here requests the permission.
        if (AppUtils.hasStoragePermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            PrefsHelper.put(this, "permissionsOk", true);
        } else {
            PrefsHelper.put(this, "permissionsOk", false);
        }
        DeviceInfo.getInstance().collect();
        tech.oom.idealrecorder.IdealRecorder.getInstance()
                .init(MyApplication.getInstance());
        // Schedules goHome after 1.5 seconds whether or not the permission is held.
        handler.sendEmptyMessageDelayed(1, 1500);

    }

    private void openStatement() {
        Intent intent = new Intent(this, StatementActivity.class);
        startActivity(intent);
    }

    private void initManagers() {
        // This is a second delayed goHome. goHome clears all pending messages, and homeOpened
        // stops a duplicate start.
        handler.sendEmptyMessageDelayed(1, 1500);
        SamplesManager.instance().onRefresh("record");
        SamplesManager.instance().onRefresh("text");
        AnchorManager.instance();
        RealAnchorManager.instance().loadData();
    }

    private void goHome() {
        PrivacyUtil.isAgreePrivacy = true;
        // Clearing the queue keeps a still-pending message 1 or 2000 from firing against the
        // finishing activity.
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        String channel;
        if (UserInfo.getInstance().isLoggedIn()) {
            channel = UserInfo.getInstance().deviceId;
        } else {
            channel = AppUtils.getChannel();
        }
        CryptographicUtils cc = new CryptographicUtils();
        // Falls back to "1" when neither the logged-in device id nor the app channel gives a
        // value.
        if (StringUtil.isEmpty(channel)) {
            channel = "1";
        }
        cc.initAppinfo(channel, DeviceInfo.getInstance().startTime, DeviceInfo.getInstance().deviceInfo, UserInfo.getInstance().userId, this);


        // homeOpened is set before startActivity so a re-entry cannot pass the check.
        if (!justShowAd && !homeOpened) {
            homeOpened = true;
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }

        // The activity finishes in every case. With justShowAd set, this returns to whatever
        // screen launched the splash.
        finish();

    }

    private void onAgree() {
        PrefsHelper.put(this, "agree_permission", true);

        // SDK initialisation happens only here, after consent has been given or was saved for this
        // version.
        MyApplication.getInstance().initSdks();

        PrivacyUtil.isAgreePrivacy = true;
        DeviceInfo.getInstance().collect();
        // The managers need both storage permissions. initManagers then waits for the store
        // verification callback, which may never arrive, and checkPermissions still schedules
        // navigation on its own.
        if (XXPermissions.isGranted(this,
                "android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")) {
            AnchorManager.instance();
            com.liulishuo.filedownloader.FileDownloader.setup(MyApplication.getInstance());
            RemoteConfig.getInstance().checkStoreVerify(new RemoteConfig.VerifyCallback() {
                @Override
                public void onVerified() {
                    initManagers();
                }
            });
        }


        checkPermissions();

    }

    private int getVersionCode() {
        int versionCode = -1;
        try {
            // Returns -1 if the package lookup fails. That value never matches a saved version
            // unless -1 was saved earlier.
            versionCode = getPackageManager().getPackageInfo("com.my.banana", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        justShowAd = getIntent().getBooleanExtra("justShowAd", false);
        // Started again while the app's task already exists: just let it come to the front
        if (!justShowAd && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The theme is applied before setContentView so the layout inflates with the splash style.
        setTheme(R.style.SplashTheme);
        setContentView(R.layout.activity_splash);

        applyImmersionBarDefault();


        ImageView picView = (ImageView) findViewById(R.id.m_pic_iv);
        nameView = (TextView) findViewById(R.id.m_name_tv);
        nameView.setText("@" + getString(R.string.app_name));

        // The statements only need accepting once per app version
        if ((int) PrefsHelper.get(this, "version", 0) == getVersionCode()) {
            onAgree();
        } else {
            openStatement();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register in onCreate. It also runs after the early finish, since
        // registration happened before that return.
        RxBus.get().unregister(this);
        // Stops a delayed goHome or dialog message from running after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home keys do nothing on the splash screen
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives events posted with tag "refresh", delivered on the main thread so UI and handler
     * work is safe to run here.
     */
    @Subscribe(tags = {
            @Tag("refresh"),
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String name = event.action;
        // "agree_xieyi" repeats the dialog's agree-button path. "refuse_xieyi" shows the privacy
        // dialog through message 2000, and any other action is ignored.
        if (name.equals("agree_xieyi")) {
            PrefsHelper.put(this, "version", getVersionCode());
            onAgree();

        } else if (name.equals("refuse_xieyi")) {
            handler.sendEmptyMessage(2000);
        }
    }
}
