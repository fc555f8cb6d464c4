/*
 * Modal tip with a title, a message, a close icon and a pay button that opens ChargeActivity.
 * setVipInfo must run before the first show, because onCreate copies title and tip into the views
 * once. A later setVipInfo changes only vipIndex for the pay button.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.usercenter.ChargeActivity;

public class VipTipDialog extends Dialog implements View.OnClickListener {

    Context context;
    String title; //标题
    String tip; //提示
    int vipIndex;
    TextView titleText;
    TextView tipText;
    TextView payText;
    ImageView closeImage;

    public VipTipDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the charge screen with index 0 and the stored vipIndex, then closes this
            // dialog.
            case R.id.m_pay_tv:
                Intent intent = new Intent(context, ChargeActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("vip_index", vipIndex);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_tip);
        // Width is ScreenUtil.getScreenSize minus 80dp, and height wraps the content.
        getWindow().setLayout(ScreenUtil.getScreenSize(context) - ScreenUtil.dpToPx(80.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        titleText = (TextView) findViewById(R.id.m_title_tv);
        closeImage = (ImageView) findViewById(R.id.m_close_iv);
        tipText = (TextView) findViewById(R.id.m_tip_tv);
        payText = (TextView) findViewById(R.id.m_pay_tv);
        LinearLayout layout = (LinearLayout) findViewById(R.id.m_root_ll);
        // Null values from a missing setVipInfo call leave the views empty.
        titleText.setText(title);
        tipText.setText(tip);
        closeImage.setOnClickListener(this);
        payText.setOnClickListener(this);
    }

    /**
     * Only stores the values. Views are filled in onCreate, and vipIndex is read at pay time.
     */
    public void setVipInfo(String title, String tip, int vipIndex) {
        this.title = title;
        this.tip = tip;
        this.vipIndex = vipIndex;
    }

}
