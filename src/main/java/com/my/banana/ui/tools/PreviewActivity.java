package com.my.banana.ui.tools;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.adapter.PreviewAdapter;

/**
 * Shows the cover pieces (file paths in the extra "previews") three to a row, as a profile
 * page shows them.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_models);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText("预览");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        PreviewAdapter adapter = new PreviewAdapter(this);
        adapter.setPicList(getIntent().getStringArrayListExtra("previews"));
        ((GridView) findViewById(R.id.m_preview_gv)).setAdapter(adapter);
    }
}
