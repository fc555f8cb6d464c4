/*
 * Binds MediaFragment's audio list field and sends debounced clicks on the next button to the
 * fragment's onClick. All the work happens in the constructor.
 */
package com.my.banana.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class MediaFragment_ViewBinding implements Unbinder {
  private View mNextTvView;

  public MediaFragment_ViewBinding(final MediaFragment target, View source) {
    target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
    mNextTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Empty, so the next button keeps its listener after unbinding.
   */
  @Override
  public void unbind() {
  }
}
