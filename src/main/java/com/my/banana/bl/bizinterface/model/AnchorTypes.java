/*
 * Maps a voice-category reply, with status and descinfo at the top level. Each item gives a
 * category's display name, its type value and a tag, all read as strings.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Voice categories (1102 and the real-person types): items[{name, type, tag}].
 */
public class AnchorTypes {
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
		public String name;
		public String type;
		public String tag;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}
}
