/*
 * Adapts two parallel arrays, image resource ids and labels, into list or grid cells, pairing them
 * by index. The item count comes from the images array only. Each cell caches its views in a
 * holder stored as the view tag. The setters do not call notifyDataSetChanged, so a caller
 * changing data after attaching the adapter must refresh it.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;

public class PowerAdapter extends BaseAdapter {
    private static class ItemViewHolder {
        ImageView picView;
        TextView nameView;
    }

    Context context;
    int[] images;
    String[] texts;

    int layoutId = R.layout.adapter_power;

    public PowerAdapter(final Context context) {
        this.context = context;
    }

    /**
     * A custom layout may omit either id; getView skips whichever view is missing.
     */
    public PowerAdapter(final Context context, final int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.length;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the drawable resource id boxed as an Integer.
        return images[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder = null;
        // A recycled view already carries its holder, so inflation and lookups happen only for new
        // cells.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new ItemViewHolder();
            holder.picView = (ImageView) view.findViewById(R.id.m_pic_iv);
            holder.nameView = (TextView) view.findViewById(R.id.m_name_tv);
            view.setTag(holder);
        } else
            holder = (ItemViewHolder) view.getTag();

        if (holder.picView != null)
            holder.picView.setImageResource(images[position]);

        // When the name view exists, texts must be set and be at least as long as images.
        if (holder.nameView != null)
            holder.nameView.setText(texts[position]);

        return view;
    }

    public void setTexts(final String[] texts) {
        this.texts = texts;
    }

    public void setImages(final int[] images) {
        this.images = images;
    }
}
