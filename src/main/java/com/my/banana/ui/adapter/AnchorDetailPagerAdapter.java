/*
 * Backs a ViewPager with one page per entry of the list given to setData, inflating each page on
 * demand in instantiateItem and removing it in destroyItem. The listener callback lets the owner
 * act once the pager knows the new page count.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetails;

import java.util.List;

/**
 * One page per voice actor: avatar and name. The listener hears onAdapterReady once new data is
 * in place.
 */
public class AnchorDetailPagerAdapter extends PagerAdapter {
    private final Context context;
    private final AdapterListener listener;
    private List<AnchorDetails.AnchorsBean> data;

    public interface AdapterListener {
        void onAdapterReady();
    }

    public AnchorDetailPagerAdapter(Context context, AdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The list is kept by reference; the listener is told only after notifyDataSetChanged, so the
     * pager already reports the new count when onAdapterReady runs.
     */
    public void setData(List<AnchorDetails.AnchorsBean> data) {
        this.data = data;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onAdapterReady();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as gone, so each notifyDataSetChanged rebuilds all pages even
        // when the count is unchanged and old pages never show stale entries.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object that instantiateItem returns is the page view itself, so identity is the
        // whole test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.page_real_anchor_models, container, false);
        AnchorDetails.AnchorsBean.AnchorBean anchor = data.get(position).getAnchor();
        ImageView head = page.findViewById(R.id.m_head_iv);
        Glide.with(context).load(anchor.getIcon()).placeholder(R.drawable.avatar_default).into(head);
        ((TextView) page.findViewById(R.id.m_name_tv)).setText(anchor.getName());
        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // removes that same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
