/*
 * Binds the views and click handlers of a SingleSyncActivity to its fields and onClick method, and
 * later clears them. The constructor looks up each view by id in the source view and assigns the
 * typed views to the target's fields. It also attaches a debouncing click listener to five views
 * and keeps each of them in a private field. unbind undoes both steps and can run only once; the
 * back and sure views get listeners but no target field.
 */
package com.my.banana.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class SingleSyncActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, so a second unbind call can be detected.
   */
  private SingleSyncActivity target;

  /**
   * Kept only so unbind can remove the listener attached to it.
   */
  private View startView;

  private View endView;

  private View playView;

  private View backView;

  private View sureView;

  public SingleSyncActivity_ViewBinding(final SingleSyncActivity target, View source) {
    this.target = target;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // Both lookups throw if the id is absent from the layout, and the quoted text goes into the
    // error message.
    View view = Utils.findRequiredView(source, R.id.m_start_tv, "field 'mStartTv' and method 'onClick'");
    target.mStartTv = Utils.castView(view, R.id.m_start_tv, "field 'mStartTv'", TextView.class);
    startView = view;
    // Every listener forwards to the same target.onClick, so the activity must tell clicks apart
    // by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_end_tv, "field 'mEndTv' and method 'onClick'");
    target.mEndTv = Utils.castView(view, R.id.m_end_tv, "field 'mEndTv'", TextView.class);
    endView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onClick'");
    target.mPlayTv = Utils.castView(view, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SingleSyncActivity target = this.target;
    // A second call finds target null and fails here instead of touching the already cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mStartTv = null;
    target.mEndTv = null;
    target.mSizeTv = null;
    target.mInputEt = null;
    target.mPlayTv = null;

    // Removing the listeners means the views no longer reference the activity through the
    // anonymous classes.
    startView.setOnClickListener(null);
    startView = null;
    endView.setOnClickListener(null);
    endView = null;
    playView.setOnClickListener(null);
    playView = null;
    backView.setOnClickListener(null);
    backView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
