package com.my.banana.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.banana.ui.view.SegmentTabLayout2;

/**
 * findRequiredViewAsType throws if recycler, stl_top or viewpager is missing from the inflated
 * layout or has another type.
 */
public class ChargeFragment_ViewBinding implements Unbinder {
  public ChargeFragment_ViewBinding(ChargeFragment target, View source) {
    target.mVipRv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mVipRv'", RecyclerView.class);
    target.mSegmentTabLayout = Utils.findRequiredViewAsType(source, R.id.stl_top, "field 'mSegmentTabLayout'", SegmentTabLayout2.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }
}
