// Stand-in for ZLoadingDialog (com.zyao89.view.zloading, a fork with a cancel-click setter): a dialog with a spinner and a hint.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Dialog dialog;
    private final LinearLayout content;
    private final ZLoadingView loadingView;
    private final TextView hintView;

    public ZLoadingDialog(Context context) {
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        loadingView = new ZLoadingView(context);
        content.addView(loadingView, new LinearLayout.LayoutParams(size, size));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        content.addView(hintView);
        dialog.setContentView(content);
    }

    /**
     * The type is ignored and ZLoadingView always draws its one spinner; in the library this call
     * picks the animation the dialog shows.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingView.setColor(color);
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintView.setText(text);
        return this;
    }

    public ZLoadingDialog setHintTextSize(float sp) {
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintView.setTextColor(color);
        return this;
    }

    /** Multiplies the one-second turn, as the library's duration factor does. */
    public ZLoadingDialog setDurationTime(double factor) {
        loadingView.setDurationMs((long) (1000 * factor));
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public ZLoadingDialog setOnCancelClickListener(View.OnClickListener listener) {
        content.setOnClickListener(listener);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }
}
