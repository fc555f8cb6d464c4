/*
 * Shows a cancelable loading dialog with a spinning image and a message, which is either the
 * field's default text or one passed to the constructor. Back presses go through an optional
 * DismissCallback. With no callback set, a back press also posts a reset RefreshEvent on RxBus
 * before closing. showIfNotShowing and dismissIfShowing let callers toggle the dialog without a
 * double show or dismiss.
 */
package com.my.banana.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.bl.rxbus.RefreshEvent;

public class LoadingDialog extends AlertDialog {
    Context context;
    private TextView infoText;
    private ImageView animView;
    private boolean showText = true;
    private String message = "合成中...";
    DismissCallback callback;

    public LoadingDialog(Context context) {
        super(context, R.style.Loading_Layout);
        this.context = context;
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.Loading_Layout);
        this.context = context;
        this.message = message;
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // With a callback set, back closes the dialog only when canDismiss returns true, and the
        // refresh event is never posted. Without one, back always posts "reset" on the "refresh"
        // tag and then closes.
        if (callback != null) {
            if (callback.canDismiss()) {
                super.onBackPressed();
            }
            return;
        }
        RxBus.get().post("refresh", new RefreshEvent("reset"));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setContentView(R.layout.dialog_loading);
            infoText = (TextView) dialogWindow.findViewById(R.id.txt_info);
            // animView is assigned only here, and only when the window exists; onStart relies on
            // it being set.
            animView = (ImageView) dialogWindow.findViewById(R.id.imageView);
            if (!showText)
                infoText.setVisibility(View.GONE);
            infoText.setText(message);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is loaded and started on every onStart, so each show restarts the spin.
        Animation circle_anim = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        circle_anim.start();
        animView.startAnimation(circle_anim);
    }

    public void showIfNotShowing() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissIfShowing() {
        if (isShowing())
            dismiss();
    }

    public interface DismissCallback {
        /**
         * An implementation that keeps this default lets back close the dialog, but it still
         * suppresses the RxBus reset post.
         */
        default boolean canDismiss() {
            return true;
        }
    }
}
