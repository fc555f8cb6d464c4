/*
 * Binds a WorkSelectFragment's list view and routes clicks on the next button to its onClick,
 * keeping the button so unbind can remove that listener. unbind works once: a second call throws,
 * and after the first call the fragment's mAudioLv is null.
 */
package com.my.banana.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class WorkSelectFragment_ViewBinding implements Unbinder {
  private WorkSelectFragment target;

  private View nextTvView;

  public WorkSelectFragment_ViewBinding(final WorkSelectFragment target, View source) {
    this.target = target;
    View view;
    target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
    // No fragment field receives this view; it is reachable only here and as the argument passed
    // to onClick.
    view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
    nextTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WorkSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioLv = null;

    nextTvView.setOnClickListener(null);
    nextTvView = null;
  }
}
