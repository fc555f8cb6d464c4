/*
 * Wraps a ZLoadingDialog whose look and behaviour are all set in the constructor: a circle-clock
 * animation, blue colour, white hint text and a dark translucent background. Back presses and
 * outside touches cannot close it. The class exposes only dismiss and cancel.
 */
package com.my.banana.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

public class LoadingHelper {
    private ZLoadingDialog loadingView;

    public LoadingHelper(Context context, LoadingListener listener) {
        loadingView = new ZLoadingDialog(context);
        loadingView.setLoadingBuilder(Z_TYPE.CIRCLE_CLOCK);
        loadingView.setLoadingColor(Color.parseColor("#3A9FFB"));
        loadingView.setHintText("处理中...");
        loadingView.setHintTextSize(16.0F);
        loadingView.setDurationTime(0.5);
        loadingView.setCancelable(false);
        // ARGB colour: alpha cc, 204 of 255, makes the near-black backdrop about 80% opaque.
        loadingView.setDialogBackgroundColor(Color.parseColor("#cc111111"));
        // The loading view's cancel button routes through onCancelClicked, which cancels the
        // dialog; it is the one user-driven way out that this class wires up.
        loadingView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        loadingView.setCanceledOnTouchOutside(false);
        loadingView.setCancelable(false);
        loadingView.setHintTextColor(Color.parseColor("#ffffff"));
    }

    public void dismiss() {
        loadingView.dismiss();
    }

    public void onCancelClicked() {
        loadingView.cancel();
    }

    public interface LoadingListener {
    }
}
