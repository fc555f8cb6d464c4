/*
 * Fills the four view fields of UseAnchorAdapter's row holder from an inflated row, finding each
 * view by resource id and casting it to the field's type; unbinding leaves the fields as they are.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.RoundImageView;

public class UseAnchorAdapter$ViewHolder_ViewBinding implements Unbinder {
  public UseAnchorAdapter$ViewHolder_ViewBinding(UseAnchorAdapter.ViewHolder target, View source
      ) {
    // Each lookup is required: a missing id, or a view of another type, raises an error whose text
    // names the quoted field.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.mAnchorSelectedIv = Utils.findRequiredViewAsType(source, R.id.anchor_selected_iv, "field 'mAnchorSelectedIv'", ImageView.class);
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", RoundImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
  }

  @Override
  public void unbind() {
    // The holder keeps its views; nothing to release.
  }
}
