/*
 * Lists anchor type items by name, each row with one of six tag icons chosen by its position.
 * setItemList supplies the items, and rows are recycled through a ViewHolder kept in each view's
 * tag. No Activity is needed here, since only resources and text are set.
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
import com.my.banana.bl.bizinterface.model.AnchorTypes;

import java.util.List;

public class TypeAdapter extends BaseAdapter {

    Context context;
    List<AnchorTypes.ItemsBean> itemList;

    /**
     * The icons repeat in this order every six rows. getView indexes the array with a literal % 6,
     * so changing the array length means changing that literal too.
     */
    int[] iconResIds = {R.mipmap.icon_tag_blue, R.mipmap.icon_tag_green, R.mipmap.icon_tag_black, R.mipmap.icon_tag_red, R.mipmap.icon_tag_gray, R.mipmap.icon_tag_yellow};

    public TypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is built before setItemList runs.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_type, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The modulo keeps the index inside the array. Row 0 gets icon_tag_blue, row 5 gets
        // icon_tag_yellow, and row 7 gives 7 % 6 = 1, icon_tag_green.
        viewHolder.mPicIv.setImageResource(iconResIds[position % 6]);
        viewHolder.mNameTv.setText(itemList.get(position).getName());
        return convertView;
    }

    public void setItemList(List<AnchorTypes.ItemsBean> itemList) {
        this.itemList = itemList;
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
