/*
 * Keeps the list a RecyclerView adapter shows and tells the view when it changes. getItemCount
 * reads size2, so whatever list setItems stored is what the view counts and getItem reads.
 */
package com.my.banana.ui.adapter.rv;

import android.content.Context;

import com.my.banana.base.ui.BaseRecyclerAdapter;

import java.util.List;

/**
 * RV适配器基类
 */
public abstract class ListDataAdapter<T> extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder> {

    private List<T> items;

    public ListDataAdapter(Context context) {
        super(context);

    }

    @Override
    public int getItemCount() {
        return this.size2();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Null or empty input changes nothing. With no current items, the given list itself becomes
     * the backing list; otherwise its elements are added to the end of the existing list.
     */
    public void appendItems(List<T> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        if (items == null || items.size() == 0) {
            setItems(dataList);
        } else {
            this.items.addAll(dataList);
            // The inserted range starts at the old size. For example, 5 items plus 3 gives size 8,
            // so positions 5 to 7 are reported.
            notifyItemRangeInserted(items.size() - dataList.size(), dataList.size());
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Returns 0 while no list is set, so the view shows nothing before the first setItems.
     */
    public int size2() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

}
