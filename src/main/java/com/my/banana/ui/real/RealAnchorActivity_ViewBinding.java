/*
 * Connects RealAnchorActivity's annotated fields to views in the inflated layout and routes clicks
 * on the back image to its onClick.
 */
package com.my.banana.ui.real;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.banana.R;

public class RealAnchorActivity_ViewBinding implements Unbinder {
  private View backClickView;

  public RealAnchorActivity_ViewBinding(RealAnchorActivity target, View source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so every bound view
    // must exist in the layout.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "field 'mBackIv' and method 'onClick'");
    target.mBackIv = Utils.castView(view, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    // Kept so the back image's listener can be reached later; unbind leaves it and all the
    // target's fields set.
    backClickView = view;
    // The debouncing listener drops repeat clicks that come in quick succession, so a double tap
    // calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onClick();
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.m_slide_tab, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
  }
}
