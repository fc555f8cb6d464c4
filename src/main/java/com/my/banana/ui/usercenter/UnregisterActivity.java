/*
 * Shows an account-unregistration web page in a WebView and, when the confirm button is tapped,
 * sends an unregister request built from the credentials held in UserInfo. The request's result is
 * routed through the handler: success wipes local data, and failure opens a dialog whose positive
 * choice retries through unregisterAccount. The confirm button stays unclickable while a request
 * or the dialog is pending and is re-enabled only when the dialog is dismissed without retrying.
 * Local data is cleared only after PayInfoManage.checkCoinPay succeeds; the activity then
 * finishes.
 */
package com.my.banana.ui.usercenter;

import com.mingyang.jni.curl.utils.Misc;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.AccountUnregisterApi;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.widget.ProgressWheel;

public class UnregisterActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    TextView titleView;
    private ProgressWheel progressWheel;
    private RelativeLayout loadingLayout;
    // 1: unregistration succeeded, 2: unregistration failed, ask the user to confirm again
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(UnregisterActivity.this, "注销成功！", Toast.LENGTH_LONG).show();
                    clearLocalData();
                    break;
                case 2:
                    // Keeps the button from starting a second request while the dialog is open.
                    findViewById(R.id.confirm).setClickable(false);
                    AppUtils.showAgreementDialog(UnregisterActivity.this, "是否要注销您的账号", "取消", "注销", new CodeListener(){
                        @Override
                        public void onCode(int code) {
                            // Code 1 sends the request again and leaves the button disabled; any
                            // other code gives control back to the button.
                            if (1 == code) {
                                unregisterAccount();
                            } else {
                                findViewById(R.id.confirm).setClickable(true);
                            }
                        }
                    });
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Sends the same request as the confirm click, with the same callbacks, so a retry ends in
     * message 1 or 2 just like the first attempt.
     */
    private void unregisterAccount() {
        new AccountUnregisterApi(this).unregister(new AccountUnregisterApi.UnregisterCallback() {
            @Override
            public void onFailed(String error) {
                Message msg = handler.obtainMessage(2);
                msg.obj = error;
                msg.sendToTarget();
            }

            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(1);
            }
        }, UserInfo.getInstance().authType, UserInfo.getInstance().authName, UserInfo.getInstance().authPassword, UserInfo.getInstance().authUnionid);
    }

    /**
     * Any failure to start the activity is only printed, so the caller carries on with no signal.
     */
    public static void start(Activity context) {
        try {
            Intent intent = new Intent(context, UnregisterActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run from onCreate before any lifecycle method that touches webView, because webView is
     * assigned here.
     */
    void initView() {

        setContentView(R.layout.activity_unregister);
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_help);
        findViewById(R.id.help).setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("注销账号");

        webView = (WebView) findViewById(R.id.webView1);
        // Cache, form data, history and all WebStorage data are wiped before the first load;
        // WebStorage.deleteAllData covers every WebView in the process, not just this one.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebStorage.getInstance().deleteAllData();
        webView.getSettings().setJavaScriptEnabled(true);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtil.dpToPx(1.5f));

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the loading overlay, and any lower value shows it again, so a
                // new navigation brings the overlay back.
                if (100 == newProgress) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only https links are loaded in place; returning true for every URL means any
                // other link is dropped and never opened.
                if (url.startsWith("https://")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.loadUrl(Misc.serverUrl("https://www.example-app.example/app/default/unregister/account_unregister.html"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The back button walks the page's history first and closes the activity only when
                // no earlier page is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.confirm:
                // Disabled before the request so repeated taps can't send parallel requests; on
                // success it stays disabled because the activity finishes.
                findViewById(R.id.confirm).setClickable(false);
                new AccountUnregisterApi(UnregisterActivity.this).unregister(new AccountUnregisterApi.UnregisterCallback() {
                    @Override
                    public void onFailed(String error) {
                        Message msg = handler.obtainMessage(2);
                        msg.obj = error;
                        msg.sendToTarget();
                    }

                    @Override
                    public void onSuccess(String result) {
                        handler.sendEmptyMessage(1);
                    }
                }, UserInfo.getInstance().authType, UserInfo.getInstance().authName, UserInfo.getInstance().authPassword, UserInfo.getInstance().authUnionid);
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
        // Blanking the page, detaching the view from its parent and only then destroying it
        // releases the WebView after the activity is gone.
        webView.loadData("", "text/html; charset=UTF-8", null);
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause and resume so the page's timers and media follow the activity's state.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Called only from message 1. If checkCoinPay fails, the reason is shown and nothing is
     * deleted, and the activity stays open with confirm still disabled.
     */
    public void clearLocalData() {
        PayInfoManage.getInstance(this).checkCoinPay(new PayInfoManage.Callback() {
            @Override
            public void onFailed(String reason) {
                Toast.makeText(UnregisterActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                // Paths under /data/data are written out with the package name, so they match only
                // while the app keeps that package name.
                FileUtil.clearDirectory(StoragePaths.getRootPath());
                FileUtil.clearDirectory("/data/data/com.my.banana/cache");
                FileUtil.clearDirectory("/data/data/com.my.banana/databases");
                FileUtil.clearDirectory("/data/data/com.my.banana/shared_prefs");
                UserInfo.getInstance().clear();
                // Empty end times and status "-1" reset both membership tiers after the user data
                // is cleared.
                AppPreferences.getInstance().setVipEndTime("");
                AppPreferences.getInstance().setVipStatus("-1");
                AppPreferences.getInstance().setSVipEndTime("");
                AppPreferences.getInstance().setSVipStatus("-1");
                AppPreferences.getInstance().setUpSVipMonth("0");
                // Subscribers to the "refresh" tag are told to reload user info before this screen
                // closes.
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));
                finish();
            }
        });
    }

}
