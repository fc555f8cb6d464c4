/*
 * Builds a centered custom alert dialog with a title, a message, up to two text buttons and
 * determinate or indeterminate progress, and reports button presses through ButtonListener. Each
 * constructor creates an AlertDialog on an activity and shows it, and initViews then installs the
 * custom layout and caches its views. If the activity is already finishing, those views stay null
 * and the methods that touch views return early without effect. Callers then configure it with
 * setTitle, showMessage or showConfirm, or with showProgress followed by updateProgress. Button
 * clicks, and a back press when cancelable, go to the listener and then dismiss the dialog.
 */
package com.my.banana.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.banana.AppManager;
import com.my.banana.R;
import com.my.banana.common.util.ScreenUtil;

public class CommonDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Read both by onKey and by the dialog itself; initViews applies this default of false, so
     * back presses are ignored until setCancelable(true) is called.
     */
    protected boolean cancelable = false;
    protected AlertDialog dialog;
    protected ButtonListener listener;
    protected TextView titleText;
    protected View titleSpace;
    protected TextView content, leftButton, rightButton;
    protected ImageView leftLine, leftLineClick;
    protected ProgressBar progressLine;
    protected ProgressBar indeterminateProgress;
    protected TextView progressText;
    /**
     * Checked before showing and dismissing so the dialog is never touched once this activity is
     * finishing.
     */
    private Activity activity;

    public CommonDialog(ButtonListener listener) {
        this.listener = listener;
        if (listener == null)
            this.listener = defaultListener;
        activity = AppManager.getInstance().getTopActivity();
        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
        if (!activity.isFinishing()) {
            // The dialog is shown before initViews, so the custom content set there replaces what
            // the AlertDialog put in its window when it was shown.
            dialog.show();
            initViews(activity);
        }
    }

    private void initViews(Context context) {

        if (context == null) {
            return;
        }
        Window window = dialog.getWindow();
        // Index 0 is used as the window width and index 1 as its height, so the window spans the
        // display and the layout centers its own panel.
        int[] size = ScreenUtil.getDisplaySize(context);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = size[0];
        params.height = size[1];
        window.setAttributes(params);
        window.setContentView(R.layout.dialog_common_tips);


        titleText = (TextView) window.findViewById(R.id.dialog_common_tv_title);
        titleSpace = window.findViewById(R.id.dialog_common_view_title_space);
        content = (TextView) window.findViewById(R.id.dialog_common_content);
        leftButton = (TextView) window.findViewById(R.id.dialog_common_tv_left);
        rightButton = (TextView) window.findViewById(R.id.dialog_common_tv_rigth);
        leftLine = (ImageView) window.findViewById(R.id.dialog_common_iv_left_line);
        leftLineClick = (ImageView) window.findViewById(R.id.dialog_common_iv_left_line_click);
        progressLine = (ProgressBar) window.findViewById(R.id.dialog_common_progress_line);
        progressText = (TextView) window.findViewById(R.id.dialog_common_progress_txt);
        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.dialog_common_progress_round);
        indeterminateProgress = (ProgressBar) window.findViewById(R.id.indeterminate_progress);

        // Clicks go to onClick, while the touch listener only swaps the divider image and lets the
        // click through.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(this);
        leftButton.setOnTouchListener(touchListener);
        rightButton.setOnTouchListener(touchListener);
    }

    @Override
    public void onClick(View v) {
        // The listener callback runs before dismiss, so the callback can still read or change the
        // dialog's views.
        if (v == rightButton) {
            listener.onRightClick();
            dismiss();
        }
        if (v == leftButton) {
            listener.onLeftClick();
            dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event is handled; key repeats fall through and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Not consumed here, but the dialog was made non-cancelable, so the back press does
            // not close it.
            if (!cancelable)
                return result;
            // A cancelable back press counts as pressing the left button.
            listener.onLeftClick();
            dismiss();
            result = true;
        }
        return result;
    }

    public void setTitle(String message) {

        if (dialog == null || titleText == null) {
            return;
        }
        // A null title hides the title text and shows the spacer in its place.
        if (message == null) {
            titleText.setVisibility(View.GONE);
            titleSpace.setVisibility(View.VISIBLE);
            return;
        }

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(message);
        titleSpace.setVisibility(View.GONE);
    }

    public void showProgress(int max) {

        if (dialog == null || progressLine == null) {
            return;
        }
        // Progress is reset before the new max is applied, and the indeterminate spinner is hidden
        // in favour of the bar and its percentage label.
        progressLine.setProgress(0);
        progressLine.setMax(max);
        progressLine.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        indeterminateProgress.setVisibility(View.GONE);
        progressText.setText("0%");
    }

    public void setContent(String message) {
        showMessage(message, null, null);
    }

    public void setCancelable(boolean cancelable) {
        if (dialog == null) {
            return;
        }
        // The field is kept in sync with the dialog flag so that onKey makes the same decision.
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public boolean isDialogShowing() {
        // Reports false once the activity is finishing, even if the dialog was never dismissed.
        if (dialog == null || activity.isFinishing()) {
            return false;
        }
        return dialog.isShowing();
    }

    public void updateProgress(int max, int value) {

        if (dialog == null || progressLine == null) {
            return;
        }

        // The max is set again on every call, so the total can change while updating.
        progressLine.setMax(max);
        // Only refresh once the progress advanced by more than one percent
        if ((value - progressLine.getProgress()) > (max / 100)) {
            // For example, with max 1000 the step is 10: moving from 0 to 15 passes (15 > 10) and
            // shows 1500/1000 = 1%, while a later value of 20 is skipped (5 ≤ 10). With max below
            // 100 the step is 0, so any increase refreshes. The long multiply keeps value*100 from
            // overflowing.
            int percent = (int) (value * 100L / max);
            progressLine.setProgress(value);
            progressText.setText(percent + "%");
        }
    }

    public void showMessage(String msg, String left, String right) {

        if (dialog == null) {
            return;
        }
        if (rightButton == null) {
            return;
        }

        // A null label hides that button.
        if (right != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(right);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        if (left != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(left);
            leftLine.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
            leftLine.setVisibility(View.GONE);
            // With only the right button left, it gets the single-button background.
            rightButton.setBackgroundResource(R.drawable.dialog_btn_center_change);
        }

        content.setText(msg);

        try {
            // Re-shows a dialog that was dismissed earlier, as long as its activity is still
            // alive.
            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {}
    }

    public void showConfirm(String msg, String right) {
        showMessage(msg, null, right);
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (activity == null) {
                return;
            }
            // A finishing or destroyed activity leaves the dialog alone instead of dismissing it.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op fallback that the constructors use for a null listener, so the listener is never null
     * when called.
     */
    private ButtonListener defaultListener = new ButtonListener() {

        @Override
        public void onRightClick() {}

        @Override
        public void onLeftClick() {}
    };

    // Swaps the left divider for its pressed variant while a button is held down
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // The pressed divider is shown only while the left button is visible, because the divider
        // sits beside it; returning false still lets the click reach onClick.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (leftButton.getVisibility() == View.VISIBLE) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leftLine.setVisibility(View.GONE);
                    leftLineClick.setVisibility(View.VISIBLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    leftLine.setVisibility(View.VISIBLE);
                    leftLineClick.setVisibility(View.GONE);
                }
            }
            return false;
        }
    };

    /**
     * Receives the two button presses; onLeftClick is also called for a cancelable back press.
     */
    public interface ButtonListener {

        void onLeftClick();

        void onRightClick();
    }

    /**
     * Uses the given activity instead of the top one from AppManager.
     */
    public CommonDialog(ButtonListener listener, Activity activity) {
        this.activity = activity;
        this.listener = listener;
        if (listener == null)
            this.listener = defaultListener;
        dialog = new AlertDialog.Builder(this.activity, R.style.DialogStyle).create();
        if (!this.activity.isFinishing()) {
            dialog.show();
            initViews(this.activity);
        }
    }

    public CommonDialog(Context activity, ButtonListener listener) {
        this.listener = listener;
        if (listener == null)
            this.listener = defaultListener;
        // The context must be an Activity, or this cast throws; a null context skips showing and
        // view setup.
        this.activity = (Activity) activity;
        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
        if (activity != null) {
            dialog.show();
            initViews(activity);
        }
    }

}
