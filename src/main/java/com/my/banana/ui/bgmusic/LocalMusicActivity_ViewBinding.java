/*
 * Finds the views of a LocalMusicActivity inside a given root view and stores them in the
 * activity's fields. It sends clicks on the back and search views to the activity's onClick.
 */
package com.my.banana.ui.bgmusic;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class LocalMusicActivity_ViewBinding implements Unbinder {
  public LocalMusicActivity_ViewBinding(final LocalMusicActivity target, View source) {
    // Each lookup throws if the id is missing or the view is not of the expected class. The quoted
    // field name appears in that error message.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mLocalLv = Utils.findRequiredViewAsType(source, R.id.m_local_lv, "field 'mLocalLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    target.mLoadingLl = Utils.findRequiredViewAsType(source, R.id.m_loading_ll, "field 'mLoadingLl'", LinearLayout.class);
    backView = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // onClick once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    searchView = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    searchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  private View backView;

  private View searchView;

  @Override
  public void unbind() {
  }
}
