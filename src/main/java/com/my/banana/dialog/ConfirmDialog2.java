package com.my.banana.dialog;

import android.content.Context;

/**
 * ConfirmDialog filled from its constructor: title, message and the two button texts. The
 * positive button calls onConfirm, the negative one onCancel; either closes the dialog.
 */
public class ConfirmDialog2 extends ConfirmDialog {
    private ConfirmListener listener;

    public ConfirmDialog2(Context context, String title, String message, String confirmText, String cancelText) {
        super(context);
        setTitleText(title);
        setMessage(message);
        setPositiveButton(confirmText, 0, 0, v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        setNegativeButton(cancelText, v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
