/*
 * Shows a contact screen with a titled header that gets the immersion bar treatment and a back
 * icon that closes the activity.
 */
package com.my.banana.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    ImageView backIcon;
    TextView titleTextView;
    RelativeLayout titleLayout;

    /**
     * Must run after setContentView, because the lookups search the inflated layout.
     */
    private void initView() {
        titleLayout =(RelativeLayout) findViewById(R.id.title_layout);
        backIcon = (ImageView) findViewById(R.id.m_back_iv);
        titleTextView = (TextView) findViewById(R.id.m_title_tv);

        applyImmersionBar(titleLayout);
        titleTextView.setText("联系我们");
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Only the back icon is registered with this listener, so any other id does nothing.
       switch (v.getId()){
           case R.id.m_back_iv:
               finish();
               break;
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
    }
}
