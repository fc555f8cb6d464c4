/*
 * Displays each entry of a list of file paths as an image in its own row, with no click handling.
 * setPicList provides the paths. Each row view carries a ViewHolder in its tag, so recycled views
 * skip the child lookups.
 */
package com.my.banana.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.common.util.GlideImageLoader2;

import java.io.File;
import java.util.ArrayList;

public class PreviewAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> picList;

    public PreviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so getView is not reached before setPicList runs.
        return picList == null ? 0 : picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_preview, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The context given to the constructor has to be an Activity for this cast to succeed.
        GlideImageLoader2 imageLoader = GlideImageLoader2.with((Activity) context);
        imageLoader.initOptions();
        // Entries are wrapped in File, so they are loaded as local paths rather than passed as
        // plain strings as PicAdapter does.
        imageLoader.load(new File(picList.get(position)));
        imageLoader.into(viewHolder.mPicIv);
        return convertView;
    }

    public void setPicList(ArrayList<String> picList) {
        this.picList = picList;
    }

    static class ViewHolder {
        @BindView(R.id.m_pic_iv)
        ImageView mPicIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
