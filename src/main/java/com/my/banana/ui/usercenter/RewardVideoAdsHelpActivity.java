/*
 * Shows the activity_reward_video_ads_help layout and closes when the view with id close is
 * tapped; it keeps no state and calls nothing else.
 */
package com.my.banana.ui.usercenter;

import android.os.Bundle;
import android.view.View;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

public class RewardVideoAdsHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video_ads_help);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
