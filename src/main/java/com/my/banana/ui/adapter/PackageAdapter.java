/*
 * Binds ChargeInfo packs into a RecyclerView, showing the promotion price with the regular price
 * struck through. The highlight is display-only: select sets which row is highlighted, while a tap
 * only forwards the RecyclerView, the row view and the current adapter position to the listener
 * and does not change the highlight by itself.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ChargeInfo;

import java.util.List;

/**
 * Character packs in a grid: title, price and list price; select marks the chosen pack, a tap
 * reports the pack to the listener.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.Holder> {
    private final Context context;
    private List<ChargeInfo> data;
    /**
     * Starts at 0, so the first pack is highlighted until select is called.
     */
    private int selected;
    /**
     * Captured on attach so tap callbacks can hand the listener its parent; null until the adapter
     * is attached.
     */
    private RecyclerView recyclerView;
    private OnPackageSelectedListener listener;

    public interface OnPackageSelectedListener {
        void onPackageSelected(RecyclerView parent, View itemView, int position);
    }

    public PackageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw; refresh or select afterwards shows the new list.
     */
    public void setData(List<ChargeInfo> data) {
        this.data = data;
    }

    public void setOnPackageSelectedListener(OnPackageSelectedListener listener) {
        this.listener = listener;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** The list given to setData has changed: show it again. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_package_models, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChargeInfo info = data.get(position);
        holder.titleTv.setText(info.getTitle());
        // Both prices are shown as ChargeInfo returns them after a yuan sign, with no further
        // formatting.
        holder.priceTv.setText("￥" + info.getPromotionPrice());
        holder.oldPriceTv.setText("￥" + info.getPrice());
        // The strike flag is ORed in rather than set, keeping the TextView's other paint flags;
        // applying it again on a recycled row changes nothing.
        holder.oldPriceTv.setPaintFlags(holder.oldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it stays correct after rows move.
                listener.onPackageSelected(recyclerView, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView priceTv;
        final TextView oldPriceTv;

        Holder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.m_title_tv);
            priceTv = itemView.findViewById(R.id.m_price_tv);
            oldPriceTv = itemView.findViewById(R.id.m_old_price_tv);
        }
    }
}
