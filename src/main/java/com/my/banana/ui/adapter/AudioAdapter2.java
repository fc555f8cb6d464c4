/*
 * Shows a list of Mp3Info records as rows with file name, artist or creation time, formatted
 * duration, a play/pause cover and a choice mark, and narrows them by typed text. setItems keeps a
 * copy of the full list in originalItems. The Filter searches that copy, then publishResults
 * replaces the shown rows with the matches and clears both selection positions. Row and cover taps
 * update chosenPosition and pass the item URL to the StatusListener, so setPlayer must be called
 * before any tap. Binding the chosen row records lastChosenPosition, so its mark stays after the
 * selection is cleared.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.DurationFormatter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.login.callback.StatusListener;
import com.my.banana.ui.adapter.rv.ListDataAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;


import java.util.ArrayList;
import java.util.List;

public class AudioAdapter2 extends ListDataAdapter<Mp3Info> implements Filterable {
    /**
     * Unfiltered source that the filter searches. It is refilled by every setItems call that
     * brings a non-null list.
     */
    private List<Mp3Info> originalItems = new ArrayList<>();
    /**
     * Built on the first getFilter call and reused afterwards.
     */
    private Filter filter;

    /**
     * Both positions index getItems(), which holds the filtered rows after filtering. Filtering
     * resets both positions to -1, which means no row.
     */
    int lastChosenPosition = -1;//记录上一次选中的
    int chosenPosition = -1;//当前选中播放的
    StatusListener player;

    public AudioAdapter2(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // With no shown list there is nothing to replace, so no results are produced
                    // and publishResults does nothing.
                    if (getItems() == null) {
                        return null;
                    }
                    FilterResults filterResults = new FilterResults();
                    // An empty query returns originalItems itself, which restores the full list.
                    if (constraint == null || constraint.length() == 0) {
                        filterResults.values = originalItems;
                        filterResults.count = originalItems.size();
                    } else {
                        String prefix = constraint.toString();//关键字
                        int count = originalItems.size();
                        List<Mp3Info> newValues = new ArrayList<>();

                        for (int i = 0; i < count; i++) {
                            Mp3Info value = originalItems.get(i);
                            String name = value.getFileName();//文件名

                            // The match is a case-sensitive substring test on the file name, so
                            // getFileName must not return null. For example, "Lo" matches "My
                            // Love" but not "my love".
                            if (name.contains(prefix)) {//全匹配
                                newValues.add(value);
                            } else {//每个词去匹配
                                final String[] words = name.split(" ");
                                for (final String word : words) {//多个词
                                    if (word.contains(prefix)) {//找到了
                                        newValues.add(value);
                                        break;
                                    }
                                }
                            }
                        }
                        filterResults.values = newValues;
                        filterResults.count = newValues.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        if (getItems() == null) {
                            return;
                        }
                        // Both positions pointed into the old shown list, so they are reset before
                        // the new rows are added.
                        getItems().clear();
                        chosenPosition = -1;
                        lastChosenPosition = -1;
                        List<Mp3Info> filterItems = (List<Mp3Info>) results.values;
                        if (filterItems == null) {
                            return;
                        }
                        getItems().addAll(filterItems);
                        // With no matches and a non-empty query the list is left empty. With an
                        // empty query and zero results (originalItems is empty), refreshItems
                        // reloads originalItems and notifies.
                        if (results.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            if (constraint != null && constraint.length() != 0) {
                                notifyDataSetChanged();
                            } else {//长度为0，就使用原始的数据
                                refreshItems(originalItems);
                            }
                        }
                    }
                }
            };
        }
        return filter;
    }

    public void setPlayer(StatusListener player) {
        this.player = player;
    }

    @Override
    public void setItems(List<Mp3Info> items) {
        // A non-null list is copied into originalItems, so clearing the shown rows during
        // filtering does not lose the source. A null list leaves the previous source in place.
        super.setItems(items);
        if (items != null) {
            originalItems.clear();
            originalItems.addAll(items);
        }
    }

    public int getLastChosenPosition() {
        return lastChosenPosition;
    }

    /**
     * 刷新数据
     */
    public void refreshItems(List<Mp3Info> refreshItems) {
        getItems().clear();
        getItems().addAll(refreshItems);
        notifyDataSetChanged();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same item layout.
        return new AudioViewHolder(R.layout.item_audio);
    }

    private final class AudioViewHolder
            extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        RoundImageView headImage;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView choiceImage;
        LinearLayout rootLayout;

        public AudioViewHolder(int resId) {
            super(resId);
            LinearLayout chooseLl = (LinearLayout) findViewById(R.id.m_choice_ll);
            choiceImage = (ImageView) findViewById(R.id.m_choice_iv);
            headImage = (RoundImageView) findViewById(R.id.m_head_iv);
            titleView = (TextView) findViewById(R.id.m_title_tv);
            artistView = (TextView) findViewById(R.id.m_artist_tv);
            durationView = (TextView) findViewById(R.id.m_duration_tv);
            rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);//item根布局
        }

        @Override
        public void bindItem(final int position) {
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cover toggles. Tapping the chosen row's cover sends its URL with true
                    // and clears the choice. Any other cover chooses its row and sends false.
                    // Example: with chosenPosition 2, tapping cover 2 sends (url2, true) and sets
                    // -1. After the refresh every cover shows play, and row 2 keeps its choose
                    // mark through lastChosenPosition.
                    if (chosenPosition == position) {
                        player.onStatus(getItems().get(position).getUrl(), true);
                        chosenPosition = -1;
                    } else {
                        chosenPosition = position;
                        player.onStatus(getItems().get(position).getUrl(), false);
                    }
                    notifyDataSetChanged();
                }
            });
            titleView.setText(getItems().get(position).getFileName());
            // When the artist is empty, the creation time is shown in its place.
            if (StringUtil.isEmpty(getItems().get(position).getArtist())) {
                artistView.setText(getItems().get(position).getCreateTime());
            } else {
                artistView.setText(getItems().get(position).getArtist());
            }

            durationView.setText(DurationFormatter.format(getItems().get(position).getDuration()));
            // While a row is chosen, only that row gets the choose mark and pause cover. All other
            // rows show unchosen and play.
            if (chosenPosition != -1) {
                if (position == chosenPosition) {//选中的
                    choiceImage.setImageResource(R.mipmap.icon_choose);
                    lastChosenPosition = chosenPosition;
                    headImage.setImageResource(R.mipmap.cover_pause);
                } else {
                    choiceImage.setImageResource(R.mipmap.icon_unchoose);
                    headImage.setImageResource(R.mipmap.cover_play);
                }
            } else {
                // With nothing chosen every cover shows play. Only the row recorded in
                // lastChosenPosition keeps the choose mark.
                headImage.setImageResource(R.mipmap.cover_play);
                if (lastChosenPosition == position) {
                    choiceImage.setImageResource(R.mipmap.icon_choose);
                } else {
                    choiceImage.setImageResource(R.mipmap.icon_unchoose);
                }
            }
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the cover, tapping the row body always chooses the row and sends
                    // false, even when it is already chosen.
                    chosenPosition = position;
                    player.onStatus(getItems().get(position).getUrl(), false);
                    notifyDataSetChanged();

                }
            });
        }

    }
}
