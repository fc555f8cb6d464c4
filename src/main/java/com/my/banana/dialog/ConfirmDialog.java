/*
 * Builds a confirmation dialog from optional title, message and up to two buttons. Callers set the
 * content through the chained setters, and onCreate reads those fields once, when the dialog is
 * first created, to show or hide each section. Setters must therefore run before the first show,
 * because later calls only change fields that are not read again. Each button runs its listener,
 * if one was given, and then dismisses the dialog. The divider between the buttons shows only when
 * both buttons are present.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.banana.R;
import com.my.lrcview.DensityUtils;

public class ConfirmDialog extends Dialog {
    private RelativeLayout titleLayout;
    /**
     * Message container: it is hidden when there is no message, and it gets extra margins when
     * there is no title.
     */
    RelativeLayout msgLayout;
    private View divider;

    private TextView titleView;
    private TextView messageView;
    private TextView positiveView;
    private TextView negativeView;
    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private boolean hasNegative;
    private boolean hasPositive;
    /**
     * Applied to the message container rather than to the text view, so it positions the text
     * block inside the container.
     */
    int messageGravity=Gravity.CENTER;
    /**
     * Drawable resource id for the positive button; it stays 0 if setPositiveButton is never
     * called.
     */
    int positiveBg;
    /**
     * Colour resource id, not a colour value, because it is resolved through
     * ContextCompat.getColor; 0 selects R.color.theme_color.
     */
    int positiveTextColor;

    private Context context;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // The width is 30 less than the screen width reported by DensityUtils, and the height
        // follows the content.
        getWindow().setLayout(DensityUtils.getScreenWidth(context) - 30, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout = findViewById(R.id.titleLayout);
        msgLayout = findViewById(R.id.msgLayout);
        titleView = findViewById(R.id.title);
        // A null or empty title hides the title row, and the message gets 30dp above and below so
        // it does not sit against the top edge. The cast requires msgLayout's parent to be a
        // LinearLayout.
        if (titleText == null || TextUtils.isEmpty(titleText.toString())) {
            titleLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.topMargin= DensityUtils.dp2px(30, context);
            params.bottomMargin=DensityUtils.dp2px(30, context);
            msgLayout.setLayoutParams(params);
        } else {
            titleView.setText(titleText);
        }
        messageView = findViewById(R.id.message);
        if (messageText == null || TextUtils.isEmpty(messageText.toString())) {
            msgLayout.setVisibility(View.GONE);
        } else {
            msgLayout.setGravity(messageGravity);
            messageView.setText(messageText);
        }

        divider = findViewById(R.id.line);
        negativeView = findViewById(R.id.negative);
        // With no negative text, the button and the divider are both hidden, so a lone positive
        // button has no separator beside it.
        if (negativeText == null || TextUtils.isEmpty(negativeText.toString())) {
            negativeView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            negativeView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            negativeView.setText(negativeText);
        }

        // The listener runs before dismiss, and the dialog closes even when no listener was
        // supplied.
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dismiss();
            }
        });

        positiveView = findViewById(R.id.positive);
        // If positiveBg is 0, setBackgroundResource(0) removes the button's background.
        positiveView.setBackgroundResource(positiveBg);
        positiveView.setTextColor(ContextCompat.getColor(context,positiveTextColor==0?R.color.theme_color:positiveTextColor));
        // A null label becomes an empty string, so the button keeps its size instead of showing
        // nothing from null.
        positiveView.setText(positiveText==null?"":positiveText);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });
        // These flags run last and override the earlier visibility. For example, a negative button
        // alone turns the divider on at the negative-text check, but the missing positive button
        // turns it off here.
        if (!hasPositive) {
            positiveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (!hasNegative) {
            negativeView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Also marks the negative button as present; text that is null or empty still hides it at
     * creation.
     */
    public ConfirmDialog setNegativeButton(CharSequence negativeText, View.OnClickListener negativeListener) {
        hasNegative = true;
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence messageText) {
        this.messageText = messageText;
        return this;
    }

    /**
     * bg is a drawable resource id and textColor a colour resource id; a textColor of 0 falls back
     * to the theme colour.
     */
    public ConfirmDialog setPositiveButton(CharSequence positiveText,int bg,int textColor, View.OnClickListener positiveListener) {
        hasPositive = true;
        this.positiveText = positiveText;
        this.positiveBg=bg;
        this.positiveTextColor=textColor;
        this.positiveListener = positiveListener;
        return this;
    }

    public ConfirmDialog setTitleText(CharSequence titleText) {
        this.titleText = titleText;
        return this;
    }
}
