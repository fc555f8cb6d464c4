/*
 * Shows a single input screen whose hint depends on the key_type extra: 1 asks for a phone number,
 * 2 for a WeChat ID, and 0 or a missing extra for a user name. Back finishes the screen and skip
 * opens RegisterActivity.
 */
package com.my.banana.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

/**
 * description:完善个人信息页
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {

    private int inputType; //输入类目
    private EditText inputEditText;

    void initView() {
        setContentView(R.layout.activity_modify_info);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        inputEditText = findViewById(R.id.input);
        // Values other than 0, 1 and 2 leave the layout's own hint in place.
        switch (inputType) {
            case 1:
                inputEditText.setHint("请输入您的手机号");
                break;
            case 2:
                inputEditText.setHint("请输入您的微信");
                break;
            case 0:
                inputEditText.setHint("请输入您的用户名");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.skip:
                // finish is not called, so this screen stays on the back stack beneath
                // RegisterActivity.
                startActivity(new Intent(this, RegisterActivity.class));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because the hint switch depends on it; a missing extra defaults to
        // 0.
        inputType = getIntent().getIntExtra("key_type", 0);
        initView();
    }
}
