/*
 * Defines the app's dialog and a fluent builder for it. BottomDialogBuilder creates the BaseDialog
 * with the DialogStyle theme when it is constructed, inflates a layout into it and wires texts and
 * click handlers onto that layout's views. It applies gravity, animation, width and height to the
 * window only in show. The self-typed parameter B lets subclass builders keep their own type
 * through chained calls.
 */
package com.my.banana.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.banana.R;

/**
 * The dialog that BottomDialogBuilder shows. Screens build it through the builder: a layout, its
 * window placement, texts and click listeners that receive the dialog.
 */
public class BaseDialog extends Dialog {

    /**
     * The builder passes R.style.DialogStyle; themeResId picks the window style.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives the dialog as well as the clicked view so that a handler can dismiss it.
     */
    public interface DialogConfirmListener<V extends View> {
        void onConfirm(BaseDialog dialog, V view);
    }

    /**
     * Holds the content view from setContentView on, so findViewById works before show. Window
     * settings (gravity, animation, width, height) are applied when the dialog is shown. The
     * builder is itself the click listener that setClickListeners(View...) installs; subclasses
     * override onClick.
     */
    public static class BottomDialogBuilder<B extends BottomDialogBuilder<?>> implements View.OnClickListener {
        private final Context context;
        private final BaseDialog dialog;
        private View contentView;
        private int gravity = Gravity.CENTER;
        private int animStyle;
        private int heightPercent;
        private boolean fullWidth;

        public BottomDialogBuilder(Context context) {
            this.context = context;
            this.dialog = new BaseDialog(context, R.style.DialogStyle);
        }

        @SuppressWarnings("unchecked")
        private B self() {
            // Unchecked cast that is correct when a subclass declares itself as B, so chained
            // calls return the subclass type.
            return (B) this;
        }

        public Context getContext() {
            return context;
        }

        public String getString(int resId) {
            return context.getString(resId);
        }

        public B setContentView(int layoutId) {
            // The throwaway FrameLayout parent lets the root's layout attributes be read. false
            // keeps the root unattached so that setContentView can take it.
            contentView = LayoutInflater.from(context).inflate(layoutId, new android.widget.FrameLayout(context), false);
            dialog.setContentView(contentView);
            return self();
        }

        public View getContentView() {
            return contentView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            // Called before setContentView, contentView is null and this throws; a wrong V throws
            // ClassCastException at the caller.
            return (V) contentView.findViewById(id);
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return self();
        }

        public B setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return self();
        }

        /** Height as a percentage of the screen height. */
        public B setHeight(int heightPercent) {
            this.heightPercent = heightPercent;
            return self();
        }

        public B setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return self();
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return self();
        }

        public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return self();
        }

        /**
         * The view must be a TextView or the cast fails.
         */
        public B setText(int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return self();
        }

        public B setOnClickListener(int id, DialogConfirmListener<View> listener) {
            // Wraps the listener so that it receives this builder's dialog.
            findViewById(id).setOnClickListener(v -> listener.onConfirm(dialog, v));
            return self();
        }

        public B setClickListeners(View.OnClickListener listener, int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(listener);
            }
            return self();
        }

        public B setClickListeners(View... views) {
            for (View view : views) {
                // The builder itself is the listener here, so clicks go to onClick, which
                // subclasses override.
                view.setOnClickListener(this);
            }
            return self();
        }

        @Override
        public void onClick(View view) {
        }

        public void show() {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(gravity);
                // 0 keeps the theme's animation.
                if (animStyle != 0) {
                    window.setWindowAnimations(animStyle);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                // Bottom-gravity dialogs always span the full width, as do those set to full
                // width.
                params.width = fullWidth || gravity == Gravity.BOTTOM
                        ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                // Example: heightPixels 2400 and 60 percent give 1440 px; 0 or a negative value
                // keeps wrap content.
                params.height = heightPercent > 0
                        ? context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            // The window settings are applied before show so that the dialog first appears with
            // them.
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }
    }
}
