/*
 * Feeds an expandable list in which each group row shows a DownPage's name and count, and each
 * child row shows an Mp3Info's file name and creation time. One play position is kept as the pair
 * playingGroup/playingChild, with -1/-1 meaning nothing plays. Tapping a row's cover or the row
 * itself updates that pair and passes it, with the track URL, to the ResultListener given through
 * setPlayCallback. It then redraws every row, so only the matching row shows the pause cover and
 * the chosen icon. setPlayCallback must be called before any tap, because both click handlers call
 * playCallback directly.
 */
package com.my.banana.ui.adapter;

import com.my.banana.login.callback.ResultListener;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AudioExpandableAdapter extends BaseExpandableListAdapter {
       /**
        * Paired with childLists by index: childLists.get(g) holds the tracks of groups.get(g), so
        * childLists needs an entry for every group position.
        */
       private ArrayList<com.my.banana.bl.bizinterface.model.DownPage> groups;   //组列表
       private ArrayList<List<com.my.banana.bl.bizinterface.model.Mp3Info>> childLists;  //子列表
       /**
        * Reassigned to the group being drawn on every getChildView call and on each row click, so
        * it always holds whichever group was touched last.
        */
       private List<com.my.banana.bl.bizinterface.model.Mp3Info> currentTracks = new ArrayList<com.my.banana.bl.bizinterface.model.Mp3Info>();  //歌曲列表
       ResultListener playCallback;
       private Context context;


      /**
       * Set and cleared together with playingChild; -1 in both means no track is playing.
       */
      private int playingGroup=-1;
       private int playingChild = -1;
       private final LayoutInflater inflater;

    public AudioExpandableAdapter(Context context,
                              ArrayList<com.my.banana.bl.bizinterface.model.DownPage> groups, ArrayList<List<com.my.banana.bl.bizinterface.model.Mp3Info>> childs) {
        this.context = context;
        this.groups = groups;
        this.childLists = childs;
        this.inflater=LayoutInflater.from(context);

    }

     @Override
     public Object getChild(int groupPosition, int childPosition) {
         return childLists.get(groupPosition).get(childPosition);
     }

     @Override
     public long getChildId(int groupPosition, int childPosition) {
         // The position is used as the id, which is acceptable only because hasStableIds returns
         // false.
         return childPosition;
     }


     @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder=null;
        // Points currentTracks at this group so the title and time lookups below read the right
        // list.
        currentTracks=childLists.get(groupPosition);

        // A fresh view is inflated only when none is recycled; the holder is stored in the tag so
        // recycled views skip the findViewById calls.
        if(convertView==null){
            holder= new ChildViewHolder();
            convertView = View.inflate(this.context, R.layout.adapter_audio, null);
            holder.headImage = (RoundImageView) convertView.findViewById(R.id.m_head_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.m_title_tv);
            holder.artistView = (TextView) convertView.findViewById(R.id.m_artist_tv);
            holder.durationView = (TextView) convertView.findViewById(R.id.m_duration_tv);
            holder.choiceIcon = (ImageView) convertView.findViewById(R.id.m_choice_iv);
            LinearLayout llMCHoice=(LinearLayout) convertView.findViewById(R.id.m_choice_ll);
            holder.rootLayout= (LinearLayout) convertView.findViewById(R.id.m_root_ll);
            convertView.setTag(holder);
         }else{
            holder=(ChildViewHolder) convertView.getTag();

         }
         // The cover is set on every bind because a recycled view may still show the icon of
         // another position.
         if(playingGroup==groupPosition&&playingChild==childPosition){
             holder.headImage.setImageResource(R.mipmap.cover_pause);
         }else{
             holder.headImage.setImageResource(R.mipmap.cover_play);
         }
         holder.headImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Tapping the cover of the playing row stops it: for example, with (1,2) playing,
                 // tapping (1,2) calls onResult(1,2,url,true) and resets the pair to (-1,-1).
                 // Tapping any other cover makes that row the playing one and reports false.
                 if (playingGroup == groupPosition && playingChild == childPosition) {
                     playCallback.onResult(playingGroup, playingChild, childLists.get(groupPosition).get(childPosition).getUrl(), true);
                     playingChild = -1;
                     playingGroup = -1;

                 } else {
                     playingChild = childPosition;
                     playingGroup = groupPosition;
                     playCallback.onResult(playingGroup, playingChild, childLists.get(groupPosition).get(childPosition).getUrl(), false);

                 }
                 // Rebinds all rows so the previously playing row drops its pause cover and chosen
                 // icon.
                 notifyDataSetChanged();


             }
         });

            holder.titleView.setText(currentTracks.get(childPosition).getFileName());
            // The second text line shows the track's creation time, and the duration view is
            // hidden for every row.
            holder.artistView.setText(currentTracks.get(childPosition).getCreateTime());

            holder.durationView.setVisibility(View.GONE);
         // The playing row shows the chosen icon and every other row, or all rows when nothing plays, shows unchosen.
         if (playingGroup != -1 && playingChild != -1) {
             if (playingGroup == groupPosition && playingChild == childPosition) {
                 holder.choiceIcon.setImageResource(R.mipmap.icon_choose);

             } else {
                 holder.choiceIcon.setImageResource(R.mipmap.icon_unchoose);

             }
         } else {
             holder.choiceIcon.setImageResource(R.mipmap.icon_unchoose);
         }

         // Unlike a cover tap, tapping the whole row always starts playback: tapping the playing
         // row again reports false and keeps it selected.
         holder.rootLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 playingChild=childPosition;
                 playingGroup=groupPosition;
                 currentTracks=childLists.get(playingGroup);
                 playCallback.onResult(playingGroup, playingChild, currentTracks.get(childPosition).getUrl(), false);
                 notifyDataSetChanged();
             }
         });

            return convertView;


     }

     private class ChildViewHolder{
         RoundImageView headImage;
         TextView titleView;
         TextView artistView;
         TextView durationView;
         ImageView choiceIcon;
         LinearLayout rootLayout;
     }

     @Override
    public int getChildrenCount(int groupPosition) {
        return childLists.get(groupPosition).size();
    }

     @Override
     public Object getGroup(int groupPosition) {
         return groups.get(groupPosition);
     }

     @Override
     public int getGroupCount() {
         return groups.size();
     }

     @Override
     public long getGroupId(int groupPosition) {
         return groupPosition;
     }

     @Override
     public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    // The group row is inflated against the parent without being attached, and a recycled view is
    // reused as is.
    if(convertView==null){
        convertView=inflater.inflate(R.layout.adapter_expand_group,parent,false);
       }
       //刷新布局上的数据
       ((TextView)convertView.findViewById(R.id.m_group_tv)).setText(groups.get(groupPosition).getGroupName());
       ((TextView)convertView.findViewById(R.id.m_count_tv)).setText(String.valueOf(groups.get(groupPosition).getGroupCount()));

     return convertView;
     }

     @Override
     public boolean hasStableIds() {
         return false;
     }

     @Override
     public boolean isChildSelectable(int groupPosition, int childPosition) {
         return true;
     }
    public void setPlayCallback(ResultListener callback) {
        this.playCallback = callback;
    }

    /**
     * Together with getPlayingGroup, returns the current play position, or -1 when nothing plays.
     */
    public int getPlayingChild() {
        return this.playingChild;
    }
    public int getPlayingGroup() {
        return this.playingGroup;
    }

 }
