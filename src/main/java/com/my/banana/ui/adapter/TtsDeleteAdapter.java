/*
 * Lists TTSData entries, each with a checkbox, a name, a time and a type icon. Checking or
 * unchecking a row adds it to or removes it from selectedList. getSelectedItems hands out that
 * same list, so callers see the choices as they change.
 */
package com.my.banana.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;

public class TtsDeleteAdapter extends BaseAdapter {

    private ArrayList<TTSData> ttsList;
    private ArrayList<TTSData> selectedList;


    public TtsDeleteAdapter(ArrayList<TTSData> ttsList) {
        this.ttsList = ttsList;
        this.selectedList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return ttsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the TTSData at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        DeleteViewHolder holder;
        if (view == null) {
            // Inflated with the application instance as context and no parent.
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.my_audio_delete_item, null);
            holder = new DeleteViewHolder();
            holder.workNameView = (TextView) view.findViewById(R.id.work_name);
           holder.checkBox=(CheckBox)view.findViewById(R.id.checkbox);
            holder.infoView = (TextView) view.findViewById(R.id.tts_info);
           holder.closeIcon=(ImageView)view.findViewById(R.id.close_icon);

            view.setTag(holder);
        } else {
            holder = (DeleteViewHolder) view.getTag();

        }
        final TTSData ttsData = ttsList.get(i);
        // The name falls back from title to desc, and then to the raw text when both are empty.
        if(StringUtil.isNotEmpty(ttsData.title)){
            holder.workNameView.setText(ttsData.title);
        }else if(StringUtil.isNotEmpty(ttsData.desc)){
            holder.workNameView.setText(ttsData.desc);
        }else{
            holder.workNameView.setText(ttsData.text);
        }

        // Entries with text get the text_sync icon; all others get record_sync.
        if(ttsData.text!=null&& !StringUtil.isEmpty(ttsData.text)){
            holder.closeIcon.setImageResource(R.drawable.text_sync);
        }else{
            holder.closeIcon.setImageResource(R.drawable.record_sync);
        }
        holder.infoView.setText(ttsData.time);
        // The listener is removed before setChecked, so restoring a recycled row's state cannot
        // fire the listener left over from the row it last showed.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The checked state comes from selectedList membership, so selections survive scrolling
        // and view recycling.
        holder.checkBox.setChecked(selectedList.contains(ttsData));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectedList.add(ttsData);
                } else {
                    // Removal happens only if the item is present, so unchecking an unselected row
                    // changes nothing.
                    if(selectedList.contains(ttsData)) {
                        selectedList.remove(ttsData);

                    }
                }
            }
        });
        return view;
    }

    private static class DeleteViewHolder {
        TextView infoView;
        TextView workNameView;
        ImageView closeIcon;
        CheckBox checkBox;
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers changing it also change what
     * later binds show as checked.
     */
    public ArrayList<TTSData> getSelectedItems() {
        return selectedList;
    }

}
