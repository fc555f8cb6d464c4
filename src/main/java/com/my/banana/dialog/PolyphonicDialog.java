/*
 * Shows a bottom sheet listing the given strings; tapping a row reports its position to a listener
 * and closes the dialog, while the cancel text only closes it. setItems and setListener need to be
 * called before the dialog is shown, since onCreate hands the items to the adapter and row clicks
 * call the listener.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.banana.R;

public class PolyphonicDialog extends Dialog implements View.OnClickListener {
    android.content.Context context;
    com.my.banana.login.callback.CodeListener listener;
    String[] items;
    ListView listView;
    TextView tvCancel;
    com.my.banana.ui.adapter.PolyphonicAdapter adapter;

    public PolyphonicDialog(android.content.Context context) {
        super(context, R.style.BaseDialogTheme);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_polyphonic);
        Window wind = this.getWindow();
        if (wind != null) {
            // Full width with content height, combined with bottom gravity and the slide animation
            // style, makes the window sit as a sheet along the bottom edge.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wind.setWindowAnimations(R.style.BottomAnimStyle);
            wind.setGravity(Gravity.BOTTOM);
        }

        listView = findViewById(R.id.m_muilt_lv);
        tvCancel = findViewById(R.id.m_cancle_tv);
        tvCancel.setOnClickListener(this);
        adapter = new com.my.banana.ui.adapter.PolyphonicAdapter(context);
        // The items are read once here, so a later setItems call does not change the list that is
        // already on screen.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row's index in the items array, and the listener is called
                // before dismiss.
                listener.onCode(position);
                dismiss();
            }
        });
    }

    public void setListener(com.my.banana.login.callback.CodeListener listener) {
        this.listener = listener;
    }

    public void setItems(String[] items) {
        this.items = items;
    }
}
