/*
 * Shows a static explanation screen: it inflates the layout, applies the immersion bar to the
 * header, sets the title and makes the back button call onBackPressed.
 */
package com.my.banana.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

/**
 * MD5是什么？
 */

public class MD5Activity extends BaseActivity {

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText(R.string.title_md5);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
    }
}
