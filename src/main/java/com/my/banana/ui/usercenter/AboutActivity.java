/*
 * Fills a static screen with the app name from resources and the installed version name from the
 * package manager, under the shared header whose back button closes it.
 */
package com.my.banana.ui.usercenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_models);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText("关于我们");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.m_name_tv)).setText(R.string.app_name);
        // Stays empty when the package lookup fails, so the label then shows its prefix with no
        // number after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.m_version_tv)).setText("版本 " + version);
    }
}
