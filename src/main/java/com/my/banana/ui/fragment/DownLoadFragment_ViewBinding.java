/*
 * Binds DownLoadFragment's expandable list and routes taps on the next view to the fragment's
 * no-argument onClick, through a listener that ignores repeated taps in quick succession.
 */
package com.my.banana.ui.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class DownLoadFragment_ViewBinding implements Unbinder {
  private DownLoadFragment target;

  private View nextView;

  public DownLoadFragment_ViewBinding(DownLoadFragment target, View source) {
    this.target = target;
    target.mExpandLv = Utils.findRequiredViewAsType(source, R.id.m_expand_lv, "field 'mExpandLv'", ExpandableListView.class);
    nextView = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
    nextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind is allowed here: each part is cleared only while it is still set.
    if (target != null) {
      target.mExpandLv = null;
      target = null;
    }
    if (nextView != null) {
      nextView.setOnClickListener(null);
      nextView = null;
    }
  }
}
