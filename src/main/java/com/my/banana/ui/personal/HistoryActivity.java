/*
 * Shows, through HistoryAdapter, the PersonalInfo records stored under the intent's "key" extra.
 */
package com.my.banana.ui.personal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.adapter.HistoryAdapter;

/**
 * Lists what was collected under the PersonalInfoStore key given in the extra "key".
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_models);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText("收集记录");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        HistoryAdapter adapter = new HistoryAdapter(this);
        // PersonalInfoStore.get returns an empty list when nothing is saved under the key, so the
        // adapter never receives null.
        adapter.setHistoryList(PersonalInfoStore.getInstance().get(getIntent().getStringExtra("key")));
        ((ListView) findViewById(R.id.m_history_lv)).setAdapter(adapter);
    }
}
