/*
 * Binds the login screen's views to the fields of an OtherLoginActivity and routes their clicks to
 * it, using ButterKnife's lookup helpers. The constructor runs once against an inflated view tree:
 * it fills 14 fields on the activity and attaches a click listener to 12 views, every one of which
 * forwards to the activity's single onClick(View), which must then tell the views apart by id.
 * unbind() reverses this by clearing those fields and listeners. It can run only once per binding.
 */
package com.my.banana.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class OtherLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null here means the bindings were already cleared.
   */
  private OtherLoginActivity target;

  /**
   * Each clickable view is kept here as a plain View so that unbind() can detach its listener.
   * Back, confirm, privacy, user statement, wx and qq are held only here and have no field on the
   * activity.
   */
  private View rightTvView;
  private View smsTvView;
  private View emailTvView;
  private View codeTvView;
  private View forgetTvView;
  private View choiceIvView;
  private View backIvView;
  private View confirmBtnView;
  private View privacyView;
  private View userStatementView;
  private View wxView;
  private View qqView;

  /**
   * Each lookup searches source by id and throws if the id is absent or the view has the wrong
   * type, putting the quoted description in the message. A layout that lacks any of these views
   * therefore fails here, at bind time, not later as a null field.
   */
  public OtherLoginActivity_ViewBinding(final OtherLoginActivity target, View source) {
    this.target = target;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    // Clickable views with a field follow one pattern: look the view up once, cast it into the
    // typed field, keep the raw reference for unbind(), then attach the listener.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    // DebouncingOnClickListener ignores clicks that arrive before a re-enable task posted to the
    // main thread has run. One quick double tap therefore calls onClick once. The flag is shared
    // by all such listeners, so two different buttons tapped in the same instant also give one
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sms_tv, "field 'mSmsTv' and method 'onClick'");
    target.mSmsTv = Utils.castView(view, R.id.m_sms_tv, "field 'mSmsTv'", TextView.class);
    smsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_email_tv, "field 'mEmailTv' and method 'onClick'");
    target.mEmailTv = Utils.castView(view, R.id.m_email_tv, "field 'mEmailTv'", TextView.class);
    emailTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views that take no clicks are bound in one typed step and get no listener.
    target.mSmsLl = Utils.findRequiredViewAsType(source, R.id.m_sms_ll, "field 'mSmsLl'", LinearLayout.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.m_phone_et, "field 'mPhoneEt'", EditText.class);
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.m_code_et, "field 'mCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_code_tv, "field 'mCodeTv' and method 'onClick'");
    target.mCodeTv = Utils.castView(view, R.id.m_code_tv, "field 'mCodeTv'", TextView.class);
    codeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEmailLl = Utils.findRequiredViewAsType(source, R.id.m_email_ll, "field 'mEmailLl'", LinearLayout.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.m_email_et, "field 'mEmailEt'", EditText.class);
    target.mPwdEt = Utils.findRequiredViewAsType(source, R.id.m_password_et, "field 'mPwdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_forget_tv, "field 'mForgetTv' and method 'onClick'");
    target.mForgetTv = Utils.castView(view, R.id.m_forget_tv, "field 'mForgetTv'", TextView.class);
    forgetTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_choice_iv, "field 'mChoiceIv' and method 'onClick'");
    target.mChoiceIv = Utils.castView(view, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    choiceIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mInviteEt = Utils.findRequiredViewAsType(source, R.id.m_invite_et, "field 'mInviteEt'", EditText.class);
    // From here the views are bound only for clicks; the description names just the method, since
    // no activity field receives them.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_confirm_btn, "method 'onClick'");
    confirmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_statement, "method 'onClick'");
    userStatementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx, "method 'onClick'");
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq, "method 'onClick'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OtherLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a repeated call fail at the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mSmsTv = null;
    target.mEmailTv = null;
    target.mSmsLl = null;
    target.mPhoneEt = null;
    target.mCodeEt = null;
    target.mCodeTv = null;
    target.mEmailLl = null;
    target.mEmailEt = null;
    target.mPwdEt = null;
    target.mForgetTv = null;
    target.mChoiceIv = null;
    target.mInviteEt = null;

    // Detaching each listener removes the path from the view back to the activity through
    // target.onClick.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    smsTvView.setOnClickListener(null);
    smsTvView = null;
    emailTvView.setOnClickListener(null);
    emailTvView = null;
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    forgetTvView.setOnClickListener(null);
    forgetTvView = null;
    choiceIvView.setOnClickListener(null);
    choiceIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    userStatementView.setOnClickListener(null);
    userStatementView = null;
    wxView.setOnClickListener(null);
    wxView = null;
    qqView.setOnClickListener(null);
    qqView = null;
  }
}
