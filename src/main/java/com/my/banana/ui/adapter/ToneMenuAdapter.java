/*
 * Lists MenuData entries, each as an image and a name, with a marker image visible on the single
 * selected row. The selection is one position held in the adapter: setSelected changes it and
 * calls notifyDataSetChanged, so getView redraws the rows and moves the marker. Rows reuse their
 * views through a ViewHolder kept in the tag.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.MenuData;

import java.util.ArrayList;

public class ToneMenuAdapter extends BaseAdapter {

    Context context;
    ArrayList<MenuData> menuList;
    /**
     * The first row starts selected. The position is not range-checked, so a value outside the
     * list marks no row.
     */
    private int selectedPosition=0;

    public ToneMenuAdapter(Context context, ArrayList<MenuData> menuList){
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int i) {
        return menuList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder{
        ImageView menuImg;
        TextView nameView;
        ImageView selectImg;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.tone_item, null);
            holder.menuImg = view.findViewById(R.id.menu_img);
            holder.nameView = view.findViewById(R.id.menu_name);
            holder.selectImg = view.findViewById(R.id.select_img);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.menuImg.setImageResource(menuList.get(i).getMenuImgId());
        holder.nameView.setText(menuList.get(i).getMenuName());

        // Both branches are needed because a recycled view keeps the marker visibility of the row
        // it showed before.
        if (selectedPosition == i){
            holder.selectImg.setVisibility(View.VISIBLE);
        }else {
            holder.selectImg.setVisibility(View.GONE);
        }
        return view;
    }

    public void setSelected(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelected(){
        return selectedPosition;
    }


}
