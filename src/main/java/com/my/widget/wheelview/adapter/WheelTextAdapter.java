package com.my.widget.wheelview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Makes the wheel's rows from a layout holding a TextView; subclasses give the count and the text.
 * The row at currentItem starts at the selected text size, the rest at the normal size.
 */
public abstract class WheelTextAdapter {

    private final Context context;
    private final int itemResource;
    private int itemTextResource;
    private final int currentItem;
    private final int selectedTextSize;
    private final int normalTextSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                               int selectedTextSize, int normalTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.selectedTextSize = selectedTextSize;
        this.normalTextSize = normalTextSize;
    }

    /** The id of the TextView inside the row layout; 0 when the row itself is the TextView. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            itemViews.add(view);
        }
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        text.setTextSize(index == currentItem ? selectedTextSize : normalTextSize);
        return view;
    }

    /** Every row view made so far. */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }
}
