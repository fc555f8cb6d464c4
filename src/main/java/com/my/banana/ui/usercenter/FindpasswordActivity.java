/*
 * Checks that an address was typed, shows a dialog and calls EmailAuthLoader with the address.
 * Both callbacks pass their UI work through post, dismiss the dialog and show the message they
 * carry. Only success closes the screen.
 */
package com.my.banana.ui.usercenter;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.EmailAuthLoader;
import com.my.utils.strings.StringUtil;

/**
 * Password reset for an email account: the address goes to the server's email authentication
 * (1006), which mails the reset; the server's answer is shown and the screen closes on success.
 */
public class FindpasswordActivity extends BaseActivity {
    /**
     * Read at each tap of confirm, not when the screen opens.
     */
    private EditText emailEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_screens);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText(R.string.find_password_screens);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        emailEt = findViewById(R.id.input_email);
        findViewById(R.id.confirm).setOnClickListener(v -> send());
    }

    private void send() {
        String email = emailEt.getText().toString().trim();
        // The text is trimmed before this check, so blank input is rejected; no format check is
        // made on the address here.
        if (StringUtil.isEmpty(email)) {
            toast("请输入您的邮箱");
            return;
        }
        // Passes no message text to the dialog.
        showDialog(null);
        // In this call the callback comes first and the email last.
        new EmailAuthLoader(this).sendEmailAuth(new EmailAuthLoader.EmailAuthCallback() {
            @Override
            public void onSuccess(String msg) {
                post(() -> {
                    dismissDialog();
                    toast(msg);
                    finish();
                });
            }

            @Override
            public void onFailed(String msg) {
                // On failure the screen stays open with the address still typed in.
                post(() -> {
                    dismissDialog();
                    toast(msg);
                });
            }
        }, email);
    }
}
