/*
 * Shows the user agreement and privacy text with two tappable phrases that open SpreadWebActivity,
 * and turns the user's answer into a bus event. link finds each bracketed phrase in the text and
 * puts a ClickableSpan over it. answer posts the chosen action on the "refresh" bus and finishes,
 * and the back key is sent to the refusal.
 */
package com.my.banana.ui.main;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.ui.usercenter.SpreadWebActivity;

/**
 * The privacy statement shown before first use of each version. Agreeing posts "agree_xieyi",
 * refusing (or going back) posts "refuse_xieyi"; either way the screen closes and the splash
 * screen goes on.
 */
public class StatementActivity extends BaseActivity {
    private static final String AGREEMENT_URL = "http://www.app.example/newapp/default/#/?app=香蕉配音&c=ExampleCorp&type=py&abb=Example";
    private static final String PRIVACY_URL = "http://www.app.example/newapp/default/#/pages/privacy/xz/privacy?app=香蕉配音&c=ExampleCorp&type=py&abb=Example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_statement);
        // The span positions are looked up in this same string, so each bracketed phrase must
        // appear in it exactly as it is passed to link.
        String text = "欢迎使用" + getString(R.string.app_name) + "。我们依据《用户协议》和《隐私政策》处理您的个人信息，请您仔细阅读，同意后开始使用。";
        SpannableString content = new SpannableString(text);
        link(content, text, "《用户协议》", "用户服务条款", AGREEMENT_URL);
        link(content, text, "《隐私政策》", getString(R.string.app_name) + "隐私政策", PRIVACY_URL);
        TextView contentView = findViewById(R.id.content);
        contentView.setText(content);
        // LinkMovementMethod is what delivers taps to a ClickableSpan; without it the phrases show
        // but do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.agreement).setOnClickListener(v -> answer("agree_xieyi"));
        findViewById(R.id.disagreement).setOnClickListener(v -> answer("refuse_xieyi"));
    }

    private void link(SpannableString content, String text, String words, String title, String url) {
        // Uses the first occurrence only. A phrase found at index 20 with 6 characters gets a span
        // from 20 to 26.
        int start = text.indexOf(words);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SpreadWebActivity.start(StatementActivity.this, title, url);
            }
        }, start, start + words.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void answer(String action) {
        RxBus.get().post("refresh", new RefreshEvent(action));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a refusal, so leaving this way still posts an answer.
        answer("refuse_xieyi");
    }
}
