/*
 * Shows a string array as a list, with one text row per element; getCount returns zero until
 * setItems supplies an array.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.banana.R;

public class PolyphonicAdapter extends BaseAdapter {


    Context context;
    String[] items;


    public PolyphonicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string at that position, not a holder or an id.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated with the context given to the constructor and reused through the
            // ViewHolder tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_polyphonic, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.m_txt_tv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.textView.setText(items[position]);
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so a list already showing this adapter redraws only when
     * the caller triggers it.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    private static class ViewHolder {
        TextView textView;
    }

}
