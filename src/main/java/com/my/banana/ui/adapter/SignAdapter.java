/*
 * Binds the sign-in day records to list rows: updateList swaps in the records, getCount reports
 * how many there are, and getView fills each row with its day label, its coin amount and a
 * selected state.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.SignInfos;

import java.util.List;

/**
 * The seven days of the sign-in cycle: day number, coins of that day, and whether it is signed
 * (status "1").
 */
public class SignAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until updateList runs, and getCount then reports 0 so no row is requested; updateList
     * does not notify the view, so a redraw after swapping has to come from the caller.
     */
    private List<SignInfos> list;

    public SignAdapter(Context context) {
        this.context = context;
    }

    public void updateList(List<SignInfos> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sign_models, parent, false);
        }
        // A recycled convertView keeps its old texts and selected flag, so all three are set on
        // every call. Example: a record with id 3 and coin 10 shows "第3天" and "+10".
        SignInfos day = list.get(position);
        ((TextView) convertView.findViewById(R.id.m_day_tv)).setText("第" + day.id + "天");
        ((TextView) convertView.findViewById(R.id.m_coin_tv)).setText("+" + day.coin);
        // Selected only when status equals "1"; any other value, null included, leaves the row
        // unselected, which lets the layout style signed days apart.
        convertView.setSelected("1".equals(day.status));
        return convertView;
    }
}
