/*
 * Shows invite candidates with avatar, name and a choice mark, keeping a single-choice selection
 * in a public field that callers read directly. A tap only updates that field and redraws; no
 * listener is notified.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.InviteInfo;

import java.util.List;

/**
 * The proposed inviters; tapping a row makes it the selected one (selectedPosition, -1: none).
 */
public class InviteAdapter extends BaseAdapter {
    private final Context context;
    private List<InviteInfo> data;
    /**
     * Public so callers can read the choice; -1 until the first tap, and setData does not reset
     * it.
     */
    public int selectedPosition = -1;

    public InviteAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<InviteInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invite_models, parent, false);
        }
        InviteInfo info = data.get(position);
        ImageView head = convertView.findViewById(R.id.m_head_iv);
        Glide.with(context).load(info.photo).placeholder(R.drawable.avatar_default).into(head);
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(info.authName);
        // Only the row whose position equals selectedPosition shows its mark, so tapping another
        // row moves the mark there.
        convertView.findViewById(R.id.m_choice_iv).setSelected(position == selectedPosition);
        // Replaced on every bind, so the captured position belongs to the row's current item.
        convertView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
        });
        return convertView;
    }
}
