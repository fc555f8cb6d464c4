/*
 * A tip dialog with a title, up to two tip lines, an optional secondary button and a pay button
 * that opens ChargeActivity. configure must run before the first show, because onCreate copies the
 * fields into the views only once. An empty tip or secondary text hides that view.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.usercenter.ChargeActivity;

/**
 * 标题 + 两条温馨提示 + [取消，充值] | 【充值】	弹层
 */
public class VipTipDialog2 extends Dialog implements View.OnClickListener {
    Context context;
    String title, tip1Text, tip2Text, noPayText;
    private View.OnClickListener noPayListener;
    TextView titleTv, tipTv1, tipTv2, payTv, noPayTv;
    ImageView closeIv;
    /**
     * Sent to ChargeActivity as the "vip_index" extra, next to a fixed "index" of 0.
     */
    int vipIndex;// 充值指向的会员等级索引

    public VipTipDialog2(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_tip2);
        // Same sizing as the other dialogs: screen size minus 80dp, with wrap-content height.
        getWindow().setLayout(ScreenUtil.getScreenSize(context) - ScreenUtil.dpToPx(80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        titleTv = findViewById(R.id.m_title_tv);
        closeIv = findViewById(R.id.m_close_iv);
        tipTv1 = findViewById(R.id.m_tip_tv1);
        tipTv2 = findViewById(R.id.m_tip_tv2);
        noPayTv = findViewById(R.id.m_no_pay_tv);
        payTv = findViewById(R.id.m_pay_tv);

        LinearLayout layout = findViewById(R.id.m_root_ll);

        titleTv.setText(title);
        if (TextUtils.isEmpty(tip1Text)) {
            tipTv1.setVisibility(View.GONE);
        } else {
            tipTv1.setText(tip1Text);
        }
        if (TextUtils.isEmpty(tip2Text)) {
            tipTv2.setVisibility(View.GONE);
        } else {
            tipTv2.setText(tip2Text);
        }
        // With empty text the button is hidden and the caller's listener is never attached.
        if (TextUtils.isEmpty(noPayText)) {
            noPayTv.setVisibility(View.GONE);
        } else {
            noPayTv.setText(noPayText);
            // The caller's listener handles the click on its own; this class does not dismiss the
            // dialog for it.
            if (noPayListener != null) {
                noPayTv.setOnClickListener(noPayListener);
            }
        }

        closeIv.setOnClickListener(this);
        payTv.setOnClickListener(this);
    }

    /**
     * Only stores values; the views are filled later in onCreate, so calls after the dialog is
     * created do not change what is shown.
     */
    public void configure(String title, String tip1Text, String tip2Text, String noPayText, View.OnClickListener listener, int vipIndex) {
        this.title = title;
        this.tip1Text = tip1Text;
        this.tip2Text = tip2Text;
        this.noPayText = noPayText;
        this.noPayListener = listener;
        this.vipIndex = vipIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_pay_tv:
                // Launches the charge screen from the dialog's context and then closes the dialog.
                Intent i = new Intent(context, ChargeActivity.class);
                i.putExtra("index", 0);
                i.putExtra("vip_index", vipIndex);
                context.startActivity(i);
                dismiss();
                break;
        }
    }
}
