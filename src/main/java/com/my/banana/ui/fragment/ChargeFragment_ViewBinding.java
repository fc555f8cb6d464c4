/*
 * Binds ChargeFragment's gallery, tab bar and pager to their layout views by id, failing at once
 * if any view is missing or of another type, and clears those fields again on unbind.
 */
package com.my.banana.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.flyco.tablayout.SegmentTabLayout;

public class ChargeFragment_ViewBinding implements Unbinder {
  private ChargeFragment target;

  public ChargeFragment_ViewBinding(ChargeFragment target, View source) {
    this.target = target;
    target.mVipRv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mVipRv'", RecyclerView.class);
    target.mSegmentTabLayout = Utils.findRequiredViewAsType(source, R.id.stl_top, "field 'mSegmentTabLayout'", SegmentTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ChargeFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVipRv = null;
    target.mSegmentTabLayout = null;
    target.mViewPager = null;
  }
}
