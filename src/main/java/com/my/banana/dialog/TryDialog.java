/*
 * Dialog that collects an improvement request for a RealInfo and forwards it to RealPayActivity.
 * The caller passes the record with setInfo before the user confirms. onCreate inflates the layout
 * at screen width minus 40dp and wires the close and confirm views. Confirming with empty input
 * only shows a toast; otherwise the text is appended to the record's note and the activity is
 * started with the record.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.ToastUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.ui.real.RealPayActivity;
import com.my.lrcview.DensityUtils;
import com.my.utils.strings.StringUtil;

public class TryDialog extends Dialog implements View.OnClickListener {
    Context context;

    ImageView closeView;
    TextView sureView;
    EditText inputView;
    /**
     * Set by setInfo and changed in place on confirm, so the caller's object sees the changes.
     */
    RealInfo info;
    String demand;

    public TryDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_close_iv:
                dismiss();
                break;

            case R.id.m_sure_tv:
                demand = inputView.getText().toString();
                if(StringUtil.isEmpty(demand)){
                    ToastUtil.show(context,"请输入改进意见");
                }else {
                    Intent intent = new Intent();
                    info.originTradeNo =  "";
                    info.status = "1";
                    // A note with more than four '|'-separated fields gets ';' plus the demand.
                    // Any other note gets '|' plus a labelled demand field. For example, "a|b|c"
                    // (3 fields) becomes "a|b|c|需求：x", and "a|b|c|d|e" (5 fields) becomes
                    // "a|b|c|d|e;x".
                    String[] statusFiled = info.note.split("\\|");
                    if(statusFiled.length > 4){
                        info.note += ";"+demand;
                    }else {
                        info.note += "|需求：" + demand;
                    }
                    intent.setClass(context, RealPayActivity.class);
                    intent.putExtra("type", "audition");
                    intent.putExtra("realInfo",info);
                    context.startActivity(intent);

                    dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_try);
        getWindow().setLayout(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(40.0F, context), WindowManager.LayoutParams.WRAP_CONTENT);

        closeView = findViewById(R.id.m_close_iv);
        sureView = findViewById(R.id.m_sure_tv);
        inputView = findViewById(R.id.m_input_et);

        sureView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void setInfo(RealInfo info) {
        this.info = info;
    }
}
