/*
 * Binds HomeFragment2's tools list and anchor list by id and puts debounced click listeners on
 * four views. All four forward the tapped view to the fragment's single onClick(View), which must
 * tell them apart by that view. The view fields are kept so that unbind can remove those
 * listeners; unbind also clears the two list fields and throws if called a second time.
 */
package com.my.banana.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.ListViewForScrollView;

public class HomeFragment2_ViewBinding implements Unbinder {
  private HomeFragment2 target;

  private View vipView;
  private View ttsView;
  private View recorderView;
  private View lookAnchorView;

  /**
   * The parameter is final so the anonymous listeners below can capture it; each lookup fails at
   * bind time if its id is absent from the layout or has the wrong type.
   */
  public HomeFragment2_ViewBinding(final HomeFragment2 homeFragment, View source) {
    this.target = homeFragment;
    homeFragment.mToolsRv = Utils.findRequiredViewAsType(source, R.id.tools_rv, "field 'mToolsRv'",
        RecyclerView.class);
    homeFragment.mAnchorLV = Utils.findRequiredViewAsType(source, R.id.anchor_lv, "field 'mAnchorLV'",
        ListViewForScrollView.class);
    vipView = Utils.findRequiredView(source, R.id.vip_iv, "method 'onClick'");
    vipView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        homeFragment.onClick(clickedView);
      }
    });
    ttsView = Utils.findRequiredView(source, R.id.tts_iv, "method 'onClick'");
    ttsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        homeFragment.onClick(clickedView);
      }
    });
    recorderView = Utils.findRequiredView(source, R.id.recorder_iv, "method 'onClick'");
    recorderView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        homeFragment.onClick(clickedView);
      }
    });
    lookAnchorView = Utils.findRequiredView(source, R.id.look_anchor_tv, "method 'onClick'");
    lookAnchorView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        homeFragment.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment2 target = this.target;
    // target is cleared on the first call, so any later unbind stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolsRv = null;
    target.mAnchorLV = null;

    // Removing the listeners stops these views from keeping a reference to the fragment after
    // unbind.
    vipView.setOnClickListener(null);
    vipView = null;
    ttsView.setOnClickListener(null);
    ttsView = null;
    recorderView.setOnClickListener(null);
    recorderView = null;
    lookAnchorView.setOnClickListener(null);
    lookAnchorView = null;
  }
}
