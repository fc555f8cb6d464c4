/*
 * Connects a layout to the fields and click handler of an AudioFaceActivity. The constructor looks
 * up fourteen views into the activity's fields and gives twelve clickable views a listener that
 * forwards to target.OnClick. unbind undoes both, and it may run only once. The source view must
 * already hold every id used here, because each lookup fails on a missing id.
 */
package com.my.banana.ui.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.widget.GradientView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * 三联封面页面的视图绑定
 */
public class AudioFaceActivity_ViewBinding implements Unbinder {
    /**
     * Ids whose taps all go to the one OnClick method; m_choice_ll and several GradientViews are
     * also bound to fields below, while m_back_iv, m_change_tv and m_save_tv are only clickable.
     */
    private static final int[] CLICKS = {R.id.m_back_iv, R.id.m_choice_ll, R.id.m_change_tv, R.id.m_color_tv,
            R.id.m_left_color_tv, R.id.m_left_use_tv, R.id.m_right_color_tv, R.id.m_right_use_tv, R.id.m_sequ_tv,
            R.id.m_remove_tv, R.id.m_preview_tv, R.id.m_save_tv};

    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private AudioFaceActivity target;
    /**
     * Holds each clickable view at the same index as its id in CLICKS, so unbind can remove the
     * listeners without looking the views up again.
     */
    private final View[] clickViews = new View[CLICKS.length];

    public AudioFaceActivity_ViewBinding(final AudioFaceActivity target, View source) {
        this.target = target;
        // Each lookup throws when the id is absent from source or the view is not of the requested
        // class; the quoted text names the field in that error.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mChoiceLl = Utils.findRequiredViewAsType(source, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
        target.mSetLl = Utils.findRequiredViewAsType(source, R.id.m_set_ll, "field 'mSetLl'", LinearLayout.class);
        target.mColorTv = Utils.findRequiredViewAsType(source, R.id.m_color_tv, "field 'mColorTv'", GradientView.class);
        target.mLeftEt = Utils.findRequiredViewAsType(source, R.id.m_left_et, "field 'mLeftEt'", EditText.class);
        target.mLeftColorTv = Utils.findRequiredViewAsType(source, R.id.m_left_color_tv, "field 'mLeftColorTv'", GradientView.class);
        target.mLeftUseTv = Utils.findRequiredViewAsType(source, R.id.m_left_use_tv, "field 'mLeftUseTv'", GradientView.class);
        target.mRightEt = Utils.findRequiredViewAsType(source, R.id.m_right_et, "field 'mRightEt'", EditText.class);
        target.mRightColorTv = Utils.findRequiredViewAsType(source, R.id.m_right_color_tv, "field 'mRightColorTv'", GradientView.class);
        target.mRightUseTv = Utils.findRequiredViewAsType(source, R.id.m_right_use_tv, "field 'mRightUseTv'", GradientView.class);
        target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);
        target.mSequTv = Utils.findRequiredViewAsType(source, R.id.m_sequ_tv, "field 'mSequTv'", GradientView.class);
        target.mRemoveTv = Utils.findRequiredViewAsType(source, R.id.m_remove_tv, "field 'mRemoveTv'", GradientView.class);
        target.mPreviewTv = Utils.findRequiredViewAsType(source, R.id.m_preview_tv, "field 'mPreviewTv'", GradientView.class);
        for (int i = 0; i < CLICKS.length; i++) {
            // A missing clickable id fails here the same way, naming the OnClick method instead of
            // a field.
            clickViews[i] = Utils.findRequiredView(source, CLICKS[i], "method 'OnClick'");
            // DebouncingOnClickListener ignores clicks that come in a rapid burst, so a double tap
            // runs OnClick once.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // Each view passes itself as v, so OnClick tells the twelve ids apart by the
                    // view it receives.
                    target.OnClick(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        AudioFaceActivity target = this.target;
        // target is cleared on the first call, so calling unbind again throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the fields stops the activity from holding views of a layout it no longer uses.
        target.mTitleTv = null;
        target.mChoiceLl = null;
        target.mSetLl = null;
        target.mColorTv = null;
        target.mLeftEt = null;
        target.mLeftColorTv = null;
        target.mLeftUseTv = null;
        target.mRightEt = null;
        target.mRightColorTv = null;
        target.mRightUseTv = null;
        target.mPicIv = null;
        target.mSequTv = null;
        target.mRemoveTv = null;
        target.mPreviewTv = null;
        for (View view : clickViews) {
            // The listeners capture target, so removing them ends the views' references back to
            // the activity.
            view.setOnClickListener(null);
        }
    }
}
