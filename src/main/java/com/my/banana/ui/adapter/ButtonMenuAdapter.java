/*
 * Turns a string array into a list of text buttons, with the button at selectedIndex drawn in the
 * theme style (white text) and all others in a second style. setSelectedIndex only stores the
 * index. The buttons change their look on their next getView call, for example after
 * notifyDataSetChanged.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.banana.R;

import java.util.ArrayList;

public class ButtonMenuAdapter extends BaseAdapter{

	Context context;
	ArrayList items;
	LayoutInflater inflater = null;
	/**
	 * Starts at 0, so the first button is highlighted. An index outside the list highlights none.
	 */
	private int selectedIndex = 0;

	public ButtonMenuAdapter(Context context,String[] buttonItems) {

		this.context = context;
		items = new ArrayList<String>();
		for (int i = 0; i < buttonItems.length; i++) {
			items.add(buttonItems[i]);
		}
	}

	public int getCount() {

		return items == null ? 0 :items.size();
	}

	public Object getItem(int i) {

		return items.get(i);
	}

	public long getItemId(int i) {

		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		// A view is inflated only when no recycled one is passed in. Both branches below set the
		// background and text color, so a reused view never keeps its old style.
		if (view == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.button_menu_item, null);
		}
		TextView itemBtn = (TextView) view.findViewById(R.id.content_btn);
		// Appending "" turns the untyped list element into a String for setText.
		itemBtn.setText(items.get(i)+"");
		if (i == selectedIndex) {
			itemBtn.setBackgroundResource(R.drawable.theme_btn_bg_c1);
			itemBtn.setTextColor(Color.WHITE);
		} else {
			itemBtn.setBackgroundResource(R.drawable.black_btn_bg);
			itemBtn.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
		}
		return view;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {

		return selectedIndex;
	}

}
