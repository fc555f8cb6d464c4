/*
 * Shows a screen with a back button and one image that either launches another app's
 * SplashActivity or opens a web page. onCreate checks once whether that app is installed and picks
 * the matching image. onClick reads the same flag to choose between an explicit launch and a
 * browser view.
 */
package com.my.banana.ui.main;

import com.my.banana.common.util.Finder;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;


public class PeiyingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only in onCreate, so an install or uninstall while this screen is open is not reflected.
     */
    boolean mPeiyingInstalled;
    ImageView mClickIv;
    TextView mTitleTv;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_click_iv:
                // ACTION_MAIN serves the explicit-component launch; the else branch swaps it for
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                if (mPeiyingInstalled) {
                    ComponentName cn = new ComponentName("com.my.peiying", "com.my.peiying.ui.main.SplashActivity");
                    intent.setComponent(cn);
                    startActivity(intent);
                } else {
                    // ACTION_VIEW with an http URI lets the system route the intent to a browser.
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://www.app-site.example/");
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peiying);
        mTitleTv = findViewById(R.id.title);
        mClickIv = findViewById(R.id.m_click_iv);

        findViewById(R.id.back).setOnClickListener(this);
        mClickIv.setOnClickListener(this);
        mTitleTv.setText("视频配音");

        // This check must run before the image is chosen, and before any click can arrive.
        mPeiyingInstalled = Finder.isAppInstalled(this, "com.my.peiying");
        if (mPeiyingInstalled) {
            mClickIv.setImageResource(R.mipmap.icon_open_peiying);
        } else {
            mClickIv.setImageResource(R.mipmap.icon_download_peiying);
        }
    }
}
