/*
 * Shows a fixed set of 15 category cells, with at most one highlighted. selectedMap records the
 * highlighted position. A click toggles that cell off if it is highlighted; otherwise it clears
 * the map and marks the cell. It then calls notifyDataSetInvalidated so getView repaints each
 * cell's colours from the map.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.widget.GradientView;

import java.util.HashMap;

public class CateAdapter extends BaseAdapter {


   Context context;

    public CateAdapter(Context context) {
        this.context = context;
    }

    HashMap<Integer,Boolean> selectedMap=new HashMap<>();

    @Override
    public int getCount() {
        // Always 15 cells; getItem returns the position itself, so no data list backs this
        // adapter.
        return 15;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.adapter_cate,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // A missing key or a false value counts as unselected. Selected cells get a blue fill and
        // white text; others get a grey stroke and grey text.
        if (selectedMap.get(position)!=null&&selectedMap.get(position)){
            holder.mCateTv.setBgColor(Color.parseColor("#3A9FFB"));
            holder.mCateTv.setContentColor(Color.parseColor("#ffffff"));
        }else {
            holder.mCateTv.setStrokeColor(Color.parseColor("#757575"));
            holder.mCateTv.setContentColor(Color.parseColor("#666666"));
        }
        holder.mCateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second click on the highlighted cell stores false rather than removing the
                // key; both read as unselected.
                if (selectedMap.get(position) !=null&&selectedMap.get(position)){
                    selectedMap.put(position,false);
                }else {
                    // Clearing first keeps at most one true entry. E.g. clicking 3 after 5 leaves
                    // only {3=true}.
                    selectedMap.clear();  // 清空以前次被点击
                    selectedMap.put(position,true);
                }
                notifyDataSetInvalidated();
            }
        });
        return convertView;
    }

    static class ViewHolder{

        @BindView(R.id.m_cate_tv)
        GradientView mCateTv;

        ViewHolder(View view){
            ButterKnife.bind(this,view);
        }
    }
}
