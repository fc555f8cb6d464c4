/*
 * Shows a web page in an in-app WebView with a title bar, a loading overlay and a back button that
 * walks web history first. start() packs the title and URL into the intent, and initView reads
 * them back, wipes stored web data, sets up the WebView and loads the URL after passing it through
 * Misc.serverUrl. The WebView follows the activity's pause, resume and destroy.
 */
package com.my.banana.ui.usercenter;

import com.mingyang.jni.curl.utils.Misc;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.common.util.ScreenUtil;
import com.my.utils.strings.StringUtil;
import com.my.widget.ProgressWheel;

public class SpreadWebActivity extends BaseActivity implements View.OnClickListener {

    /** Opens url with title in the bar. */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, SpreadWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key_url", url);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    WebView webView;
    private ProgressWheel progressWheel;
    private RelativeLayout loadingLayout;
    TextView titleView;

    void initView() {
        setContentView(R.layout.activity_spread);
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_help);
        findViewById(R.id.help).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        titleView = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        // Read with getSerializableExtra and cast; start() stores it as a String, so the cast
        // holds for intents built there.
        String url = (String) intent.getSerializableExtra("key_url");
        String title = intent.getStringExtra("title");
        // A blank or missing title extra keeps the default help title set above.
        if (!StringUtil.isBlank(title)) {
            titleView.setText(title);
        }
        webView = (WebView) findViewById(R.id.webView1);
        // Cache, form data, history and all WebStorage data are wiped before the load, so each
        // visit starts without stored page state.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebStorage.getInstance().deleteAllData();
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches ShareBridge under the name shareObj; only its @JavascriptInterface
        // methods can be called from script.
        webView.addJavascriptInterface(new ShareBridge(), "shareObj");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtil.dpToPx(1.5f));

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading overlay stays visible for any progress below 100: at 40 it is shown,
                // and at 100 it is hidden.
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
                // Links starting with http, which includes https, load in this WebView; because
                // true is returned for all links, any others are neither opened here nor handed to
                // another app.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.loadUrl(Misc.serverUrl(url));
    }


    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.back) {
            // Back steps through web history first and closes the screen only when there is no
            // earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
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
        // Replaces the current page with an empty one before the WebView is destroyed.
        webView.loadData("", "text/html; charset=UTF-8", null);
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView pause and resume its own work together with
        // the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    private class ShareBridge {
        @JavascriptInterface
        public void alert(String type, String url, String title) {
        }

        @JavascriptInterface
        public void jointQQ(String url, String callBack, String param) {
        }
    }
}
