/*
 * Shows a promotional dialog with two tappable areas. The VIP image opens ChargeActivity with
 * "vip_index" set to 1 and then closes the dialog, while the close icon only closes it. Both views
 * share this class's onClick, which dispatches by view id.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.my.banana.R;
import com.my.banana.ui.usercenter.ChargeActivity;

public class VipDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView vipView;
    View closeView;

    public VipDialog(@NonNull Context context) {
        super(context,R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_vip_iv:
                // The context passed to the constructor must be able to start an activity, because
                // the intent carries no new-task flag.
                Intent intent = new Intent(context,ChargeActivity.class);
                intent.putExtra("vip_index",1);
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
        setContentView(R.layout.dialog_pay_svip);
        vipView = findViewById(R.id.m_vip_iv);
        closeView = findViewById(R.id.m_close_iv);

        vipView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }
}
