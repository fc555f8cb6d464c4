/*
 * Backs a list of option rows with two parallel arrays: names holds the text and icons holds
 * drawable resource ids at the same index. Each row is inflated once and then reused through the
 * holder kept in its view's tag.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;

public class OptionAdapter extends BaseAdapter {
    Context context;

    public OptionAdapter(Context context) {
        this.context = context;
    }


    String names[];
    /**
     * Drawable resource ids, one for each entry in names.
     */
    int icons[];

    @Override
    public int getCount() {
        // Only names decides the row count; with no names set, the list is empty.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_option, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // icons must be set and hold at least as many entries as names, because it is indexed by
        // the same position.
        viewHolder.mPicIv.setImageResource(icons[position]);
        viewHolder.mNameTv.setText(names[position]);

        return convertView;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }


    static class ViewHolder {
        @BindView(R.id.m_pic_iv)
        ImageView mPicIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
