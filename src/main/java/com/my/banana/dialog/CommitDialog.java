/*
 * Shows a dialog of fixed width whose two buttons both open RealPayActivity for the RealInfo
 * supplied through setRealInfo, differing only in the mode they pass. Call setRealInfo and
 * setCallback before the dialog is shown, since onClick dereferences both. On either button it
 * marks the info, starts the activity, runs the callback, then dismisses itself.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.login.callback.Action;
import com.my.banana.ui.real.RealPayActivity;
import com.my.lrcview.DensityUtils;

public class CommitDialog extends Dialog implements
        View.OnClickListener {

    TextView helpTv, sureTv, cancelTv;
    Context context;
    RealInfo realInfo;
    Action callback;

    public CommitDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A single intent is built for every click, and only the two button ids below fill and
        // start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_cancle_tv:
                // The cancel-id button starts the paid path, with isaudition "0" and type "pay".
                // The flag is set before putExtra, so the started activity receives it. The
                // caller's RealInfo also changes, because the field holds its reference.
                realInfo.isaudition = "0";
                intent.setClass(context, RealPayActivity.class);
                intent.putExtra("type", "pay");
                intent.putExtra("realInfo", realInfo);
                context.startActivity(intent);
                callback.run();
                dismiss();
                break;
            case R.id.m_sure_tv:
                // The sure-id button is the audition path: the same steps, with isaudition "1" and
                // type "audition".
                realInfo.isaudition = "1";
                intent.setClass(context, RealPayActivity.class);
                intent.putExtra("type", "audition");
                intent.putExtra("realInfo", realInfo);
                context.startActivity(intent);
                callback.run();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audition);
        // The width is the screen width less dp2px(80f), and the height fits the content. For
        // example, if dp2px gives 240 on a screen 1080 pixels wide, the dialog is 840 pixels wide.
        getWindow().setLayout(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(80f, context),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        helpTv = findViewById(R.id.m_help_tv);
        sureTv = findViewById(R.id.m_sure_tv);
        cancelTv = findViewById(R.id.m_cancle_tv);

        helpTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    public void setRealInfo(RealInfo realInfo) {
        this.realInfo = realInfo;
    }

    public void setCallback(Action callback) {
        this.callback = callback;
    }
}
