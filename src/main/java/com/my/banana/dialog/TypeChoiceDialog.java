/*
 * Shows a full-width dialog at the bottom of the screen with three choices and a cancel button,
 * and reports the chosen item to a CodeListener as 0, 1 or 2. setListener must be called before a
 * choice is tapped, because onClick calls the listener without a null check. Picking a choice
 * leaves the dialog open; only cancel dismisses it here.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.login.callback.CodeListener;

public class TypeChoiceDialog extends Dialog
        implements View.OnClickListener {

    TextView cancelTv, thirdTv, sixTv, nineTv;
    CodeListener listener;

    public TypeChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_cancle_tv:
                this.dismiss();
                break;
            case R.id.m_third_tv:
                // Codes follow button order: the third-id button gives 0, the six-id button 1, and
                // the nine-id button 2.
                listener.onCode(0);
                break;
            case R.id.m_six_tv:
                listener.onCode(1);
                break;
            case R.id.m_nine_tv:
                listener.onCode(2);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_third_face);
        // Match-parent width with bottom gravity makes the dialog span the screen edge to edge
        // along the bottom, and it enters and leaves with BottomAnimStyle.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomAnimStyle);
        thirdTv = findViewById(R.id.m_third_tv);
        sixTv = findViewById(R.id.m_six_tv);
        nineTv = findViewById(R.id.m_nine_tv);
        cancelTv = findViewById(R.id.m_cancle_tv);

        thirdTv.setOnClickListener(this);
        sixTv.setOnClickListener(this);
        nineTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }
}
