/*
 * Fills a list or grid with label rows built from two parallel arrays: labels holds the text and
 * tags holds an optional badge. getView inflates a row once, keeps its holder in the view's tag,
 * and restyles every part on reuse so no state from an earlier position carries over. The row at
 * selectedPosition gets the highlighted colors and every other row gets the plain ones.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;

public class LabelAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row, 0 by default; it is only read here, so a new value shows on
     * the next redraw of the list.
     */
    public int selectedPosition = 0;
    String labels[];
    String[] tags;
    Context context;

    public LabelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A trailing empty label is not counted, so labels {"A", "B", ""} gives 2 rows. Only the
        // last entry is checked this way; an empty label elsewhere still counts, and its row is
        // hidden further down.
        if (labels == null || labels.length == 0)
            return 0;
        else if (TextUtils.isEmpty(labels[labels.length - 1])) {
            return labels.length - 1;
        }
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_lable, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //选中状态，默认位置是0
        if (selectedPosition == position) {
            viewHolder.mLableTv.setContentColor(ContextCompat.getColor(context,R.color.white));
            viewHolder.mLableTv.setBgColor(ContextCompat.getColor(context,R.color.theme_color));
        } else {
            viewHolder.mLableTv.setContentColor(ContextCompat.getColor(context,R.color.second_txt));
            viewHolder.mLableTv.setBgColor(ContextCompat.getColor(context,R.color.color_f5f6f8));
        }

        viewHolder.mLableTv.setText(labels[position]);

        // tags is read at the same position, so it must be set and hold at least getCount()
        // entries. Only the exact strings HOT and NEW show a badge; any other value hides it but
        // keeps its space.
        if (StringUtil.isEmpty(tags[position])) {
            viewHolder.mHotIv.setVisibility(View.INVISIBLE);
        } else if (tags[position].equals("HOT")) {
            viewHolder.mHotIv.setVisibility(View.VISIBLE);
            viewHolder.mHotIv.setImageResource(R.mipmap.icon_label_hot);
        } else if (tags[position].equals("NEW")) {
            viewHolder.mHotIv.setVisibility(View.VISIBLE);
            viewHolder.mHotIv.setImageResource(R.mipmap.icon_label_new);
        } else {
            viewHolder.mHotIv.setVisibility(View.INVISIBLE);
        }

        // Unlike the badge's INVISIBLE, GONE takes the row's frame out of the layout entirely when
        // the label is empty.
        if (TextUtils.isEmpty(labels[position])) {
            viewHolder.item.setVisibility(View.GONE);
        } else {
            viewHolder.item.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setLabels(String strings[]) {
        this.labels = strings;
    }


    static class ViewHolder {
        @BindView(R.id.m_hot_iv)
        ImageView mHotIv;
        @BindView(R.id.m_lable_tv)
        GradientView mLableTv;
        @BindView(R.id.item)
        FrameLayout item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
