/*
 * Shows a list dialog of three labels whose positions line up with the action keys, and hands the
 * chosen key and the stored position to the listener.
 */
package com.my.banana.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Actions on one work: rename ("revise"), edit again ("edit") and delete ("del").
 */
public class MoreDialog {
    private final Activity activity;
    private String source = "work";
    /**
     * Starts at 0, so a dialog whose position was never set reports item 0.
     */
    private int position;
    private OnActionListener listener;

    public interface OnActionListener {
        void onAction(String action, int position);
    }

    public MoreDialog(Activity activity) {
        this.activity = activity;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = {"重命名", "重新编辑", "删除"};
        // This array must stay in the same order as labels, because the tapped index picks from
        // both; tapping the second label reports "edit".
        String[] actions = {"revise", "edit", "del"};
        new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> {
                    if (listener != null) {
                        listener.onAction(actions[which], position);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
