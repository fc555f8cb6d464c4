/*
 * Lists PersonalInfo records, each row showing its time and its content after a fixed label.
 * getView reuses row views through a ViewHolder stored as the view's tag. setHistoryList swaps the
 * backing list without notifying, so the caller must trigger the redraw.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.PersonalInfo;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    List<PersonalInfo> historyList;
    Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing shows until setHistoryList is called.
        return historyList == null ? 0 : historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTimeTv.setText(historyList.get(position).time);
        // String concatenation turns a null content into the text "null" after the label.
        holder.mContentTv.setText("收集内容：" + historyList.get(position).content);

        return convertView;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged.
     */
    public void setHistoryList(List<PersonalInfo> historyList) {
        this.historyList = historyList;
    }

    /**
     * Caches the two text views so recycled rows skip the id lookups.
     */
    static class ViewHolder {

        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
