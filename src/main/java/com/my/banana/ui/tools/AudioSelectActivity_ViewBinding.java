/*
 * Connects the views of AudioSelectActivity's layout to its fields and routes clicks on the back,
 * search and next views to its onClick. The constructor looks up each view by id in source and
 * stops with an error if a required one is missing. unbind undoes all of this exactly once.
 */
package com.my.banana.ui.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.banana.R;

/**
 * 音频选择页面的视图绑定
 */

public class AudioSelectActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    private AudioSelectActivity target;

    /**
     * The three clickable views are kept so that unbind can detach their listeners.
     */
    private View backView;
    private View searchView;
    private View nextView;

    public AudioSelectActivity_ViewBinding(final AudioSelectActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source; the description text names the
        // field and method for that error message.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "field 'mBackIv' and method 'onClick'");
        target.mBackIv = Utils.castView(view, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
        backView = view;
        // The debouncing listener lets a burst of rapid taps produce a single onClick call on the
        // activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
        target.mSlideTab = Utils.findRequiredViewAsType(source, R.id.m_slide_tab, "field 'mSlideTab'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.m_search_ll, "field 'mSearchLl' and method 'onClick'");
        target.mSearchLl = Utils.castView(view, R.id.m_search_ll, "field 'mSearchLl'", LinearLayout.class);
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mSearchLv = Utils.findRequiredViewAsType(source, R.id.m_search_lv, "field 'mSearchLv'", ListView.class);
        target.mSearchRl = Utils.findRequiredViewAsType(source, R.id.m_search_rl, "field 'mSearchRl'", RelativeLayout.class);
        // m_next_tv has no field on the activity; the view is kept only so its listener can be
        // removed later.
        view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AudioSelectActivity target = this.target;
        // A second unbind call throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackIv = null;
        target.mTitleTv = null;
        target.titleLayout = null;
        target.mSlideTab = null;
        target.mViewPager = null;
        target.mInputEt = null;
        target.mSearchLl = null;
        target.mSearchLv = null;
        target.mSearchRl = null;

        // Removing the listeners drops the views' references to the activity, so the views no
        // longer keep it reachable.
        backView.setOnClickListener(null);
        backView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
