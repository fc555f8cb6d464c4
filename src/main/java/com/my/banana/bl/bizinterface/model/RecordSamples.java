/*
 * Maps the record-sample reply, with status and descinfo at the top and then items, one entry per
 * sample. The field names match the reply's keys, and every value is read as a string.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Record samples (1024): items[{id, title, mp3url, fee, size}]; fee is the coins the sample costs.
 */
public class RecordSamples {
	public String status;
	public String descinfo;
	public List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public static class ItemsBean {
		public String id;
		public String title;
		public String mp3url;
		/**
		 * fee is a string, so it must be parsed before it is compared with the coin balance, which
		 * CoinAccount keeps as an int.
		 */
		public String fee;
		public String size;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getMp3url() {
			return mp3url;
		}

		public void setMp3url(String mp3url) {
			this.mp3url = mp3url;
		}

		public String getFee() {
			return fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}
	}
}
