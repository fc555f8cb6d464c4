/*
 * Bottom-anchored dialog that offers a one-time discount to keep paying. The constructor inflates
 * the layout, binds the three text views and lets only the cancel button close it. setBonusAmount
 * fills the offer text, with parts colored red, and the submit label. It returns this so calls can
 * be chained.
 */
package com.my.banana.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;

public final class ReductionBondDialog extends BaseDialog.BottomDialogBuilder<ReductionBondDialog> {

    private final TextView titleText;
    private final TextView contentText;
    private final TextView submitText;

    /**
     * Gravity, animation and setCancelable(false) are all set on the builder before any view
     * lookup, so back and outside taps do nothing and dismissal goes through the cancel button.
     */
    public ReductionBondDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_legislative_reduction_bonds);
        setGravity(Gravity.BOTTOM);
        setAnimStyle(R.style.BottomAnimStyle);
        setCancelable(false);

        titleText = (TextView) findViewById(R.id.dialog_title_tv);
        contentText = (TextView) findViewById(R.id.dialog_content);
        submitText = (TextView) findViewById(R.id.dialog_submit);
        findViewById(R.id.dialog_cancel)
                .setOnClickListener(v -> onCancelClick(v));
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    public ReductionBondDialog setBonusAmount(String amount) {
        String result = "继续支付，本单可享立减红包" + amount + "元\n仅一次立减机会";
        SpannableStringBuilder ssb = new SpannableStringBuilder(result);
        int textColor = Color.parseColor("#F5341F");
        // Both span offsets are counted from the end, so they stay aligned for any amount length.
        // With amount "5" the text is 23 chars. This span covers [8,16), from 享 through "5元" and
        // the line break. The next span covers [17,19), which is 一次.
        ssb.setSpan(new ForegroundColorSpan(textColor), 8, result.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(textColor), result.length() - 6, result.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(ssb);
        // The submit label repeats the same amount, e.g. "5" gives 省5元，继续支付.
        submitText.setText(String.format("省%s元，继续支付", amount));
        return this;
    }
}
