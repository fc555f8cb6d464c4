/*
 * Drives an accordion list of personal entries: names gives each row its title, and infos, matched
 * by position, fills a detail area under that title. Outside display mode 1, tapping a row's
 * header expands it, collapses any other, records this in expandedStates and redraws the whole
 * list. In mode 1 every detail area stays hidden and no taps are wired. Each entry's look value
 * decides both whether the collect count shows and which screen the detail's link opens.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.PersonalInfo;
import com.my.banana.ui.main.HomeActivity;
import com.my.banana.ui.personal.HistoryActivity;
import com.my.banana.ui.usercenter.BillsActivity;
import com.my.banana.ui.usercenter.UserInfoActivity;

import java.util.HashMap;
import java.util.List;

public class PersonalAdapter extends BaseAdapter {
    Context context;
    public PersonalAdapter(Context context) {
        this.context = context;
    }

    String[] names;
    /**
     * Expanded flag for each row position; a missing key means collapsed, and the header tap keeps
     * at most one true entry.
     */
    HashMap<Integer, Boolean> expandedStates = new HashMap<>();
    List<PersonalInfo> infos;
    /**
     * A value of 1 hides all details; any other value allows rows to expand.
     */
    int displayMode;

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_personal, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mNameTv.setText(names[position]);

        if (displayMode == 1) {
            viewHolder.layout.setVisibility(View.GONE);

        } else {
            // The null check is needed because a position that was never tapped has no key, and
            // unboxing that null would throw.
            if (expandedStates.get(position) != null && expandedStates.get(position)) {
                viewHolder.layout.setVisibility(View.VISIBLE);
                viewHolder.mArrowIv.setImageResource(R.mipmap.icon_arrow_down_gray);
                viewHolder.mObjectiveTv.setText(infos.get(position).objective);
                viewHolder.mSceneTv.setText(infos.get(position).scene);
                // Entries whose look is peiyin or consume hide the collect count; every other look
                // value shows it.
                if (infos.get(position).look.equals("peiyin") || infos.get(position).look.equals("consume")) {
                    viewHolder.mCollectNumTv.setVisibility(View.GONE);
                } else {
                    viewHolder.mCollectNumTv.setVisibility(View.VISIBLE);
                    viewHolder.mCollectNumTv.setText(infos.get(position).collectNum);
                }

                // The click handler is set again on each bind so that a recycled row acts for its
                // current position.
                viewHolder.mLookTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Routes by look: userinfo_phone or userinfo_third open UserInfoActivity,
                        // peiyin opens HomeActivity with index 2, consume opens BillsActivity, and
                        // history opens HistoryActivity with the entry's key. Any other value
                        // starts nothing.
                        if (infos.get(position).look.equals("userinfo_phone") || infos.get(position).look.equals("userinfo_third")) {
                            intent.setClass(context, UserInfoActivity.class);
                            context.startActivity(intent);
                        } else if (infos.get(position).look.equals("peiyin")) {
                            intent.setClass(context, HomeActivity.class);
                            intent.putExtra("index",2);
                            context.startActivity(intent);
                        } else if (infos.get(position).look.equals("consume")) {
                            intent.setClass(context, BillsActivity.class);
                            context.startActivity(intent);
                        }else if (infos.get(position).look.equals("history")) {
                            intent.setClass(context, HistoryActivity.class);
                            intent.putExtra("key",infos.get(position).key);
                            context.startActivity(intent);
                        }
                    }
                });

            } else {
                viewHolder.layout.setVisibility(View.GONE);
                viewHolder.mArrowIv.setImageResource(R.mipmap.icon_arrow_right_gray);
            }

            // Tapping an expanded row collapses it. Tapping any other row clears every flag first,
            // so with row 0 open, a tap on row 2 leaves only {2: true} and row 0 closes.
            // notifyDataSetChanged then rebinds all visible rows to match.
            viewHolder.mInfoLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandedStates.get(position) != null && expandedStates.get(position)) {
                        expandedStates.put(position, false);
                    } else {
                        expandedStates.clear();
                        expandedStates.put(position, true);
                    }
                    notifyDataSetChanged();
                }
            });
        }


        return convertView;
    }

    /**
     * Must line up with names by index and cover every row that can be expanded.
     */
    public void setInfos(List<PersonalInfo> infos) {
        this.infos = infos;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setNames(String[] names) {
        this.names = names;
    }


    static class ViewHolder {
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_arrow_iv)
        ImageView mArrowIv;
        @BindView(R.id.m_info_ll)
        LinearLayout mInfoLl;
        @BindView(R.id.layout)
        LinearLayout layout;
        @BindView(R.id.m_objective_tv)
        TextView mObjectiveTv;
        @BindView(R.id.m_scene_tv)
        TextView mSceneTv;
        @BindView(R.id.m_collect_num_tv)
        TextView mCollectNumTv;
        @BindView(R.id.m_look_tv)
        TextView mLookTv;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
