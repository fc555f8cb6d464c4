/*
 * Connects a HomeActivity's views to its fields and click handling, starting from a root view. The
 * constructor looks up each required view by id and casts it into the activity's fields. On seven
 * clickable views it installs a debouncing listener that forwards to target.onClick. Those seven
 * views are also kept here so unbind can detach their listeners later. unbind clears the activity
 * fields and may run only once per binding; a second call throws IllegalStateException.
 */
package com.my.banana.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.NoSlideViewPager;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private HomeActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener; four of these have no matching
   * field on the activity.
   */
  private View mMineLlView;

  private View mHomeLlView;

  private View mWorkLlView;

  private View mNoThresholdCouponCloseIvView;

  private View mNoThresholdCouponIvView;

  private View mTtsLlView;

  private View mToolLlView;

  /**
   * Precondition: source must contain every id used below, with views of the expected types, or
   * the lookup throws before binding finishes.
   */
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;
    // Scratch reference reused for each clickable view, so one lookup result can be cast, stored
    // and given a listener.
    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", NoSlideViewPager.class);
    target.mHomeIv = Utils.findRequiredViewAsType(source, R.id.m_home_iv, "field 'mHomeIv'", ImageView.class);
    target.mHomeTv = Utils.findRequiredViewAsType(source, R.id.m_home_tv, "field 'mHomeTv'", TextView.class);
    target.mWorkIv = Utils.findRequiredViewAsType(source, R.id.m_work_iv, "field 'mWorkIv'", ImageView.class);
    target.mWorkTv = Utils.findRequiredViewAsType(source, R.id.m_work_tv, "field 'mWorkTv'", TextView.class);
    target.mToolIv = Utils.findRequiredViewAsType(source, R.id.m_tool_iv, "field 'mToolIv'", ImageView.class);
    target.mToolTv = Utils.findRequiredViewAsType(source, R.id.m_tool_tv, "field 'mToolTv'", TextView.class);
    target.mMineIv = Utils.findRequiredViewAsType(source, R.id.m_mine_iv, "field 'mMineIv'", ImageView.class);
    target.mMineTv = Utils.findRequiredViewAsType(source, R.id.m_mine_tv, "field 'mMineTv'", TextView.class);
    // The description string names both the field and the handler; it only appears in the
    // exception message when the view is missing or of the wrong type.
    view = Utils.findRequiredView(source, R.id.m_mine_ll, "field 'mMineLl' and method 'onClick'");
    target.mMineLl = Utils.castView(view, R.id.m_mine_ll, "field 'mMineLl'", LinearLayout.class);
    mMineLlView = view;
    // The debouncing listener ignores rapid repeat taps, so only the first of a burst reaches
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mBottomLl = Utils.findRequiredViewAsType(source, R.id.m_bottom_ll, "field 'mBottomLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.no_threshold_coupon_iv, "field 'mNoThresholdCouponIv' and method 'onClick'");
    target.mNoThresholdCouponIv = Utils.castView(view, R.id.no_threshold_coupon_iv, "field 'mNoThresholdCouponIv'", ImageView.class);
    mNoThresholdCouponIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_threshold_coupon_close_iv, "field 'mNoThresholdCouponCloseIv' and method 'onClick'");
    target.mNoThresholdCouponCloseIv = Utils.castView(view, R.id.no_threshold_coupon_close_iv, "field 'mNoThresholdCouponCloseIv'", ImageView.class);
    mNoThresholdCouponCloseIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The home, work, tts and tool rows are click targets only; no activity field is set for them.
    view = Utils.findRequiredView(source, R.id.m_home_ll, "method 'onClick'");
    mHomeLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_work_ll, "method 'onClick'");
    mWorkLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_tts_ll, "method 'onClick'");
    mTtsLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_tool_ll, "method 'onClick'");
    mToolLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Guards against a double unbind, which would otherwise null fields a second time and call
    // setOnClickListener on null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the guard above.
    this.target = null;

    target.mViewPager = null;
    target.mHomeIv = null;
    target.mHomeTv = null;
    target.mWorkIv = null;
    target.mWorkTv = null;
    target.mToolIv = null;
    target.mToolTv = null;
    target.mMineIv = null;
    target.mMineTv = null;
    target.mMineLl = null;
    target.mBottomLl = null;
    target.mNoThresholdCouponIv = null;
    target.mNoThresholdCouponCloseIv = null;

    // Listeners are removed because each anonymous listener captures the activity; dropping them
    // stops the views from keeping it reachable.
    mMineLlView.setOnClickListener(null);
    mMineLlView = null;
    mHomeLlView.setOnClickListener(null);
    mHomeLlView = null;
    mWorkLlView.setOnClickListener(null);
    mWorkLlView = null;
    mNoThresholdCouponCloseIvView.setOnClickListener(null);
    mNoThresholdCouponCloseIvView = null;
    mNoThresholdCouponIvView.setOnClickListener(null);
    mNoThresholdCouponIvView = null;
    mTtsLlView.setOnClickListener(null);
    mTtsLlView = null;
    mToolLlView.setOnClickListener(null);
    mToolLlView = null;
  }
}
