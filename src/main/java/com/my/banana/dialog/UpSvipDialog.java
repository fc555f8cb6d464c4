/*
 * Shows read-only membership upgrade figures taken from AppPreferences: VIP days, the VIP end
 * date, SVIP days, upgrade months, and the formula that produces a month count. Only the close
 * button reacts to clicks.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.common.util.AppPreferences;

public class UpSvipDialog extends Dialog implements
        View.OnClickListener {

    TextView viptimeTv, methodTv, upMonthTv, svipDaysTv, vipDaysTv;
    View closeView;

    public UpSvipDialog(Context context) {
        super(context, R.style.DialogStyle);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_close_iv) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_up_svip);
        vipDaysTv = findViewById(R.id.m_vip_days_tv);
        viptimeTv = findViewById(R.id.m_viptime_tv);
        svipDaysTv = findViewById(R.id.m_svip_days_tv);
        upMonthTv = findViewById(R.id.m_up_month_tv);
        methodTv = findViewById(R.id.m_method_tv);
        closeView = findViewById(R.id.m_close_iv);
        closeView.setOnClickListener(this);
        String vipDays = AppPreferences.getInstance()
                .getVipDays();
        String vipEndTime = AppPreferences.getInstance()
                .getVipEndTime();
        String sVipDays = AppPreferences.getInstance()
                .getSVipDays();
        String upMonth = AppPreferences.getInstance().getUpSVipMonth();
        vipDaysTv.setText(vipDays);
        viptimeTv.setText("有效期：" + vipEndTime);
        svipDaysTv.setText(sVipDays);
        upMonthTv.setText(upMonth);
        // Integer division truncates toward zero. vipDays "40" and sVipDays "14" give (40+5-14)/31
        // = 1, while "30" and "10" give 25/31 = 0. Both values must parse as integers, or
        // Integer.parseInt throws NumberFormatException and onCreate fails.
        methodTv.setText("(" + vipDays + "+5-" + sVipDays + ")/31=" + ((Integer.parseInt(vipDays) + 5 - Integer.parseInt(sVipDays)) / 31) + "个月");
    }
}
