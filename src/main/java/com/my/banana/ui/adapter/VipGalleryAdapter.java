/*
 * Shows a fixed set of items, each pairing an icon from iconIds with the text at the same index of
 * descriptions. The item count comes from iconIds. setDescriptions supplies the texts and redraws
 * the items.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;

public class VipGalleryAdapter extends RecyclerView.Adapter<VipViewHolder> {
 private Context context;
    int[] iconIds={R.mipmap.icon_charge_vip, R.mipmap.icon_charge_svip};
    /**
     * Must be set through setDescriptions, with at least as many entries as iconIds, before any
     * item binds.
     */
    String[] descriptions;
    public VipGalleryAdapter(Context context) {

        this.context = context;


    }
    @Override
    public VipViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_gallery,null);
        return new VipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipViewHolder vipViewHolder, int i) {

        vipViewHolder.vipIcon.setImageResource(iconIds[i]);
       // Only the first item's text gets a leading space.
       if(i==0){
           vipViewHolder.vipText.setText(" "+descriptions[i] );
       }else{
           vipViewHolder.vipText.setText(descriptions[i]);
       }


    }

    public void setDescriptions(String[] desc){
this.descriptions=desc;
this.notifyDataSetChanged();
}
    @Override
    public int getItemCount() {
        // Always 2, set by the length of iconIds.
        return iconIds.length;
    }
}
