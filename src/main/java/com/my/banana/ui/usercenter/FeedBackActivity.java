/*
 * Reads the feedback text and an optional contact, and shows a progress dialog while
 * FeedbackManager submits them. Success thanks the user and closes the screen. Failure shows the
 * error text and keeps the screen, with the typed text, for another try.
 */
package com.my.banana.ui.usercenter;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.FeedbackManager;
import com.my.banana.login.callback.LoginListener;

/**
 * Sends the user's feedback and contact (1088, title "意见反馈"); closes once the server took it.
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Kept as fields because submit reads them afresh on each tap.
     */
    private EditText contentEt;
    private EditText contactEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_models);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        contentEt = findViewById(R.id.m_content_et);
        contactEt = findViewById(R.id.m_contact_et);
        findViewById(R.id.m_submit_tv).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = contentEt.getText().toString().trim();
        // Content is trimmed first, so whitespace alone counts as empty and nothing is sent; the
        // contact may be empty.
        if (content.isEmpty()) {
            toast("请输入反馈内容");
            return;
        }
        showDialog("提交中...");
        new FeedbackManager(this).submitFeedback("意见反馈", "反馈", content, contactEt.getText().toString().trim(), "", new LoginListener() {
            @Override
            public void onSuccess(String message) {
                // runOnUiThread lets the dialog and toast calls work whichever thread the listener
                // is called on.
                runOnUiThread(() -> {
                    dismissDialog();
                    toast("感谢您的反馈");
                    finish();
                });
            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(() -> {
                    // The dialog is dismissed on both paths, or it would stay over the screen.
                    dismissDialog();
                    toast(error);
                });
            }
        });
    }
}
