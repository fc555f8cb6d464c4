/*
 * Shows a list of audio entries that can be filtered by text, with at most one entry marked as
 * chosen. A full copy of the entries is kept in sourceList, and the filter writes its matches into
 * the displayed items (getItems()) before refreshing. setSourceList must be called before
 * filtering, or no entry can match. A tap on a row stores its index in clickedPosition. The next
 * bind draws that row as chosen and copies the index into chosenPosition, which getChosenPosition
 * returns. Both indexes refer to the displayed list, not the source list.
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
import com.my.banana.ui.adapter.rv.ListDataAdapter;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AudioChoiceAdapter extends ListDataAdapter<Mp3Info> implements Filterable {

	/**
	 * Full, unfiltered entries. The filter only reads from this list and writes into getItems(),
	 * so the two lists stay separate.
	 */
	private List<Mp3Info> sourceList = new ArrayList<>();
	private Filter filter;
	/**
	 * Index of the last confirmed choice in the displayed items, or -1 for none. It changes only
	 * while rows are being bound.
	 */
	int chosenPosition = -1;
	/**
	 * Index of the most recent tap, or -1 when no tap is pending. At -1, binding shows
	 * chosenPosition instead.
	 */
	int clickedPosition = -1;

	@Override
	public android.widget.Filter getFilter() {
		// Created on first request and reused for later calls.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null result makes publishResults return early, so the shown list stays as
					// it is.
					if (getItems() == null) {
						return null;
					}
					FilterResults filterResults = new FilterResults();
					// A null or empty query yields the whole source list.
					if (constraint == null || constraint.length() == 0) {
						filterResults.values = sourceList;
						filterResults.count = sourceList.size();
					} else {

						String filterString = constraint.toString();
						final int count = sourceList.size();
						final ArrayList<Mp3Info> newValues = new ArrayList<>();

						for (int i = 0; i < count; i++) {
							Mp3Info res = sourceList.get(i);
							String name = res.getFileName();

							// Matching is case-sensitive. The query "Love" matches "My Love Song"
							// but not "my love song".
							if (name.contains(filterString)) {
								newValues.add(res);
							} else {
								String[] words = name.split(" ");

								// 循环获取每个单词
								for (String word : words) {
									if (word.contains(filterString)) {
										newValues.add(res);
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
					if (results == null || results.values == null) {
						return;
					}
					if (getItems() == null) {
						return;
					}
					// The shown list is cleared before the matches are copied in, so a query with
					// no matches leaves it empty.
					getItems().clear();
					@SuppressWarnings("unchecked")
					List<Mp3Info> list = (List<Mp3Info>) results.values;
					if (list == null) {
						return;
					}
					getItems().addAll(list);
					if (results.count > 0) {
						AudioChoiceAdapter.this.refresh();
					} else {
						if (constraint != null && constraint.length() != 0) {
							AudioChoiceAdapter.this.refresh();
						} else {
							// no filter text and nothing shown: fall back to the full list
							setDisplayList(sourceList);
						}
					}
				}
			};
		}
		return filter;
	}

	/**
	 * Replaces the shown items with the given list and redraws. sourceList itself is not changed.
	 */
	public void setDisplayList(List<Mp3Info> sourceList) {
		getItems().clear();
		getItems().addAll(sourceList);
		refresh();
	}

	public int getChosenPosition(){
		return chosenPosition;
	}

	/**
	 * Copies the entries into sourceList only. What is shown does not change until setDisplayList
	 * is called or a filter runs.
	 */
	public void setSourceList(List<Mp3Info> list) {
		sourceList.clear();
		sourceList.addAll(list);
	}

	public AudioChoiceAdapter(Context context) {
		super(context);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(R.layout.item_audio);
	}

	private final class ItemViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {

		RoundImageView headImage;
		LinearLayout rootLayout;
		TextView titleText, artistText, durationText;
		ImageView choiceImage;

		public ItemViewHolder(int layoutId) {
			super(layoutId);
			headImage = (RoundImageView) findViewById(R.id.m_head_iv);
			titleText = (TextView) findViewById(R.id.m_title_tv);
			artistText = (TextView) findViewById(R.id.m_artist_tv);
			durationText = (TextView) findViewById(R.id.m_duration_tv);
			choiceImage = (ImageView) findViewById(R.id.m_choice_iv);
			LinearLayout choiceLinearLayout = (LinearLayout) findViewById(R.id.m_choice_ll);
			rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
		}

		@Override
		public void bindItem(int position) {
			// Tapping the cover of the pending row again clears the pending tap, so the display
			// falls back to chosenPosition.
			headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickedPosition == position){
						clickedPosition = -1;
					}else{
						clickedPosition = position;
					}
					refresh();
				}
			});
			titleText.setText(getItems().get(position).getFileName());
			// When the artist is empty, the creation time is shown in the artist field instead.
			if (StringUtil.isEmpty(getItems().get(position).getArtist())) {
				artistText.setText(getItems().get(position).getCreateTime());
			} else {
				artistText.setText(getItems().get(position).getArtist());
			}
			durationText.setText(DurationFormatter.format(getItems().get(position).getDuration()));
			// For example, with chosenPosition 2, a tap on row 5 sets clickedPosition to 5. The
			// refresh then binds row 5 with icon_choose and sets chosenPosition to 5, while every
			// other row gets icon_unchoose.
			if(clickedPosition == -1){
				if(chosenPosition == position){
					choiceImage.setImageResource(R.mipmap.icon_choose);
				}else{
					choiceImage.setImageResource(R.mipmap.icon_unchoose);
				}
			}else{
				if(position == clickedPosition){
					choiceImage.setImageResource(R.mipmap.icon_choose);
					chosenPosition = clickedPosition;
				}else{
					choiceImage.setImageResource(R.mipmap.icon_unchoose);
				}
			}
			headImage.setVisibility(View.GONE);
			// Unlike the cover tap, a row tap always sets the index, so tapping the chosen row
			// again keeps it chosen.
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedPosition = position;
					refresh();
				}
			});
		}

	}
}
