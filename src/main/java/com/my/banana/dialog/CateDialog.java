/*
 * Shows a grid of categories supplied by CateAdapter in a dialog styled with DialogStyle. The grid
 * and adapter are built in onCreate, so they stay null until the dialog is first shown.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;

import com.my.banana.R;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.adapter.CateAdapter;

public class CateDialog extends Dialog {
    Context context;

    GridView gridView;
    CateAdapter adapter;

    public CateDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cate);
        // Width is the value from ScreenUtil.getScreenSize minus 80dp, leaving a margin; the
        // height wraps the grid's content.
        getWindow().setLayout(ScreenUtil.getScreenSize(context) - ScreenUtil.dpToPx(80.0F), WindowManager.LayoutParams.WRAP_CONTENT);

        gridView = findViewById(R.id.m_cate_gv);
        adapter = new CateAdapter(context);
        gridView.setAdapter(adapter);
    }
}
