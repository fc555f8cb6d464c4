/*
 * Shows a list of image sources, each row with a close button, and reports which row's close
 * button was tapped. The owner supplies the sources through setPicList and a CodeListener through
 * setListener. Row views are recycled, and each one keeps its ViewHolder in its tag.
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
import com.my.banana.login.callback.CodeListener;

import java.util.List;

public class PicAdapter extends BaseAdapter {

    Context context;
    List<String> picList;
    CodeListener listener;

    public PicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested until setPicList has run.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pic, null);
            viewHolder = new ViewHolder(convertView);
            // The holder is stored in the tag so that a recycled view reuses its bound children
            // without another lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mCloseIv.setVisibility(View.VISIBLE);
        // The context must be an Activity or this cast throws, and a new loader is built for every
        // row that is bound.
        GlideImageLoader2 imageLoader = GlideImageLoader2.with((Activity) context);
        imageLoader.initOptions();
        imageLoader.load(picList.get(position));
        imageLoader.into(viewHolder.mPicIv);
        // The listener is replaced on every bind, so a recycled view reports its current position
        // and not an earlier one. setListener must have run before any tap.
        viewHolder.mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCode(position);
            }
        });
        return convertView;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        @BindView(R.id.m_pic_iv)
        ImageView mPicIv;
        @BindView(R.id.m_close_iv)
        ImageView mCloseIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
