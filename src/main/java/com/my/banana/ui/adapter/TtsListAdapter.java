/*
 * Fills a ListView with saved TTS works, one row each, showing a title, a voice avatar and the
 * voice name. Rows are recycled: a new row is inflated only when there is none to reuse, and its
 * views are kept in a ViewHolder stored as the view's tag. Taps on the row, its more button and
 * its export button are passed to a TtsActionListener along with the current item or position.
 * setItems swaps in a new list and redraws the rows.
 */
package com.my.banana.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TtsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TTSData> items;
    int itemLayout = R.layout.my_audio_item3;

    public int position;
    private static class ViewHolder{
        ConstraintLayout itemRoot;
        TextView workName;
        TextView moreView;
        ImageView headImage;
        TextView ttsInfo;
        View exportView;
        TextView renameView;
        TextView reEditView;
        TextView deleteView;
    }

    /**
     * onItemClick receives only the position, so the handler must look the item up in its own copy
     * of the list.
     */
    public interface TtsActionListener {
        void onExport(TTSData item);
        void onMoreClick(TTSData item, int position);
        void onItemClick(int position);
    }
    private TtsActionListener listener;
    /**
     * The list is kept as given, and items must not be null, because getCount and getView read it
     * directly. The context must be an Activity, since getView casts it to one to load avatars.
     */
    public TtsListAdapter(ArrayList<TTSData> items, TtsActionListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Each forwarding helper ignores the view and does nothing when no listener was given.
     */
    private void onExportClicked(TTSData item, View view) {
        if(listener != null) {
            listener.onExport(item);
        }
    }

    private void onMoreClicked(TTSData item, int position, View view) {
        if(listener != null) {
            listener.onMoreClick(item, position);
        }
    }

    private void onItemClicked(int pos, View view) {
        if(listener != null) {
            listener.onItemClick(pos);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the TTSData, so callers cannot get the item back from
        // this method.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The tag set here is what the else branch reads back, so every row must come through this
        // inflate path before it can be reused.
        if(convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.itemRoot = convertView.findViewById(R.id.item);
            holder.workName = convertView.findViewById(R.id.work_name);
            holder.moreView = convertView.findViewById(R.id.more_tv);
            holder.ttsInfo = convertView.findViewById(R.id.tts_info);
            holder.headImage = convertView.findViewById(R.id.head_iv);
            holder.exportView = convertView.findViewById(R.id.export_tv);
            holder.renameView = convertView.findViewById(R.id.rename_tv);
            holder.reEditView = convertView.findViewById(R.id.re_edit_tv);
            holder.deleteView = convertView.findViewById(R.id.del_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final TTSData item = items.get(position);
        // Show the title, falling back to the description and then the text
        if(StringUtil.isNotEmpty(item.title)){
            holder.workName.setText(item.title);
        }else if(StringUtil.isNotEmpty(item.desc)){
            holder.workName.setText(item.desc);
        }else {
            holder.workName.setText(item.text);
        }

        // Only the first ';'-separated part of voiceName, trimmed, picks the anchor; "a ; b" looks
        // up "a". voiceName must not be null.
        Anchor anchor = AnchorManager.instance().getAnchorByName(item.voiceName.split(";")[0].trim());
        if (anchor != null) {
            AppViewUtil.loadAnchorAvatar((Activity) context, holder.headImage, anchor);
        }else {
            // No known anchor: show the user's own photo
            String avatar = UserInfo.getInstance().photo;
            GlideImageLoader2 builder = GlideImageLoader2.with((Activity) context);
            builder.withPlaceholderAndError(R.drawable.avatar_default, R.drawable.avatar_default);
            builder.load(avatar);
            builder.into(holder.headImage);
        }
        // Unlike the lookup above, the label shows the whole voiceName, all its parts included.
        holder.ttsInfo.setText(String.format("主播：%s", item.voiceName));

        // Listeners are set again on every bind because rows are reused; each lambda captures this
        // call's position and item, so a reused row reports its new data.
        holder.itemRoot.setOnClickListener(v -> onItemClicked(position, v));

        holder.moreView.setOnClickListener(v -> onMoreClicked(item, position, v));
        holder.exportView.setOnClickListener(v -> onExportClicked(item, v));
        return convertView;
    }

    private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();

    /**
     * Replaces the list reference rather than copying into it, then tells the ListView to call
     * getView again for the new contents.
     */
    public void setItems(ArrayList<TTSData> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

}
