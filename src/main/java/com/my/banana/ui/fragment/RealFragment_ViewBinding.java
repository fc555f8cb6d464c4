/*
 * Assigns RealFragment's seven view fields from the source layout by id and type. It then sends
 * debounced clicks on the close image to the fragment's onClick. The view with id title_layout
 * goes into the mRoolLl field as a RelativeLayout.
 */
package com.my.banana.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.NavigationTabStrip;

public class RealFragment_ViewBinding implements Unbinder {
  private View mCloseIvView;

  public RealFragment_ViewBinding(final RealFragment target, View source) {
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRoolLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRoolLl'", RelativeLayout.class);
    target.mMarqueeTv = Utils.findRequiredViewAsType(source, R.id.m_marquee_tv, "field 'mMarqueeTv'", TextView.class);
    target.mMarqueeLl = Utils.findRequiredViewAsType(source, R.id.m_marquee_ll, "field 'mMarqueeLl'", LinearLayout.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.nts_top, "field 'tab'", NavigationTabStrip.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    View view;
    // The close image gets a listener but no fragment field, so only mCloseIvView here refers to
    // it.
    view = Utils.findRequiredView(source, R.id.m_close_iv, "method 'onClick'");
    mCloseIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Empty, so the fields stay set and the close listener stays attached after unbinding.
   */
  @Override
  public void unbind() {
  }
}
