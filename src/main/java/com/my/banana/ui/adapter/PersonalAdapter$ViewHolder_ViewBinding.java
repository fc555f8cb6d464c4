/*
 * Finds the eight views of a personal row in the given source view and stores them on the holder:
 * the title, the arrow, the tappable header, the detail area and four detail texts. Every lookup
 * is required, so a layout missing one of these ids fails at binding time, and unbind does
 * nothing.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class PersonalAdapter$ViewHolder_ViewBinding implements Unbinder {
    public PersonalAdapter$ViewHolder_ViewBinding(PersonalAdapter.ViewHolder target, View source) {
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        target.mArrowIv = Utils.findRequiredViewAsType(source, R.id.m_arrow_iv, "field 'mArrowIv'", ImageView.class);
        target.mInfoLl = Utils.findRequiredViewAsType(source, R.id.m_info_ll, "field 'mInfoLl'",LinearLayout.class);
        // layout is the detail area that PersonalAdapter shows or hides as a row expands or
        // collapses.
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.mObjectiveTv = Utils.findRequiredViewAsType(source, R.id.m_objective_tv, "field 'mObjectiveTv'", TextView.class);
        target.mSceneTv = Utils.findRequiredViewAsType(source, R.id.m_scene_tv, "field 'mSceneTv'", TextView.class);
        target.mCollectNumTv = Utils.findRequiredViewAsType(source, R.id.m_collect_num_tv, "field 'mCollectNumTv'", TextView.class);
        target.mLookTv = Utils.findRequiredViewAsType(source, R.id.m_look_tv, "field 'mLookTv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
