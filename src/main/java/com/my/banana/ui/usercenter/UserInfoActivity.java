/*
 * Reads the current user once, when the screen is created, and shows its photo, name, id, phone
 * and auth type; changes made while the screen is open are not picked up.
 */
package com.my.banana.ui.usercenter;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.UserInfo;

/**
 * The logged-in user's profile: avatar, nickname, id, phone and how the account signs in.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_models);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText("个人信息");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // A single read of the shared instance; the id shown below comes from a static field of
        // UserInfo rather than from this instance.
        UserInfo user = UserInfo.getInstance();
        // Glide loads the photo in the background and shows the default avatar until it has
        // loaded.
        Glide.with(this).load(user.photo).placeholder(R.drawable.avatar_default).into((ImageView) findViewById(R.id.m_head_iv));
        ((TextView) findViewById(R.id.m_name_tv)).setText(user.name);
        ((TextView) findViewById(R.id.m_id_tv)).setText(UserInfo.userId);
        ((TextView) findViewById(R.id.m_phone_tv)).setText(user.telephone);
        ((TextView) findViewById(R.id.m_auth_tv)).setText(user.authType);
    }
}
