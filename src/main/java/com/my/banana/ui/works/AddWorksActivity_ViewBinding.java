/*
 * Binds AddWorksActivity by hand in the same way ButterKnife binding works. The constructor looks
 * up each required view by id and type and stores it in the target's fields. It wraps four
 * clickable views in debouncing listeners that forward to target.onClick. It keeps those four
 * views so that unbind can detach their listeners later. A view that is missing or has the wrong
 * type makes the lookup throw, so the layout must contain every id used here.
 */
package com.my.banana.ui.works;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class AddWorksActivity_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can clear the click listeners.
     */
    private View backIvView;
    private View cateLlView;
    private View changeTvView;
    private View addTvView;

    public AddWorksActivity_ViewBinding(AddWorksActivity target, View view) {
        // The description string names the field in the error raised when the id is absent or the
        // view is of another type.
        target.mTitleTv = Utils.findRequiredViewAsType(view, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mRootRl = Utils.findRequiredViewAsType(view, R.id.title_layout, "field 'mRootRl'", RelativeLayout.class);

        target.mNameEt = Utils.findRequiredViewAsType(view, R.id.m_name_et, "field 'mNameEt'", EditText.class);
        target.mIntroEt = Utils.findRequiredViewAsType(view, R.id.m_intro_et, "field 'mIntroEt'", EditText.class);
        target.mSizeTv = Utils.findRequiredViewAsType(view, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
        target.mCateTv = Utils.findRequiredViewAsType(view, R.id.m_cate_tv, "field 'mCateTv'", TextView.class);

        target.mPicIv = Utils.findRequiredViewAsType(view, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);

        backIvView = Utils.findRequiredView(view, R.id.m_back_iv, "method 'onClick'");
        // A debouncing listener drops clicks that arrive right after another one; the accepted
        // click is passed on with its view.
        backIvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        // Same forwarding as the back button; onClick tells the views apart by id.
        cateLlView = Utils.findRequiredView(view, R.id.m_cate_ll, "method 'onClick'");
        cateLlView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        changeTvView = Utils.findRequiredView(view, R.id.m_change_tv, "method 'onClick'");
        changeTvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        addTvView = Utils.findRequiredView(view, R.id.m_add_tv, "method 'onClick'");
        addTvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Detaches listeners and drops the held views; the target's bound fields are left as they are.
     * The null checks make a second call do nothing.
     */
    @Override
    public void unbind() {
        if (backIvView != null) {
            backIvView.setOnClickListener(null);
            backIvView = null;
        }
        if (cateLlView != null) {
            cateLlView.setOnClickListener(null);
            cateLlView = null;
        }
        if (changeTvView != null) {
            changeTvView.setOnClickListener(null);
            changeTvView = null;
        }
        if (addTvView != null) {
            addTvView.setOnClickListener(null);
            addTvView = null;
        }
    }
}
