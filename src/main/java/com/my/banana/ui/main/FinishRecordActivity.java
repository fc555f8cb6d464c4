/*
 * Hosts FinishRecordFragment under a fixed title "成品录音", with a back button that closes the page.
 */
package com.my.banana.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.my.banana.R;
import com.my.banana.ui.fragment.FinishRecordFragment;

/**
 * 显示成品录音
 */
public class FinishRecordActivity extends AppCompatActivity implements View.OnClickListener {

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_txt);
        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        titleView.setText("成品录音");


        // The replace call leaves FinishRecordFragment as the only fragment in R.id.container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new FinishRecordFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
