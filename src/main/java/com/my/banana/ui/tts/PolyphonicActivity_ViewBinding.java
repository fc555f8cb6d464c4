/*
 * Binds PolyphonicActivity's title and input TextViews from the given source view and routes
 * clicks on the back and confirm views to the activity's onClick.
 */
package com.my.banana.ui.tts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class PolyphonicActivity_ViewBinding implements Unbinder {
  private View backView;
private View confirmView;

  public PolyphonicActivity_ViewBinding(PolyphonicActivity target, View source) {

    // findRequiredViewAsType fails with the given description if the id is missing or the view has
    // a different type.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mInputTv = Utils.findRequiredViewAsType(source, R.id.m_input_tv, "field 'mInputTv'", TextView.class);
    backView = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that arrive before it re-enables after the previous
    // one, so a rapid double tap reaches onClick only once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    confirmView = Utils.findRequiredView(source, R.id.m_confirm_tv, "method 'onClick'");
    confirmView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });}

  @Override
  public void unbind() {
      }
}
