/*
 * Maps a reply listing the sample texts of one category. Each item pairs a title and text with an
 * anchorid and a bgname, every value a string with a getter and setter.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Sample texts of one category: items[{title, text, anchorid, bgname}].
 */
public class TextSamples {
	public String status;
	public String descinfo;
	/**
	 * items keeps its default of null when the reply has no items key, so check it before
	 * iterating.
	 */
	public List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public static class ItemsBean {
		public String title;
		public String text;
		public String anchorid;
		public String bgname;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getAnchorid() {
			return anchorid;
		}

		public void setAnchorid(String anchorid) {
			this.anchorid = anchorid;
		}

		public String getBgname() {
			return bgname;
		}

		public void setBgname(String bgname) {
			this.bgname = bgname;
		}
	}
}
