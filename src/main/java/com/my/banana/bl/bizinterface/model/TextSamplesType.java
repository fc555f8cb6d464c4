/*
 * Maps the reply that lists the sample-text categories, with status and descinfo beside the item
 * list. size is a string like every other field here, so a count must be parsed before it is used
 * in arithmetic or comparison.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Categories of the sample texts: items[{typeId, name, size}].
 */
public class TextSamplesType {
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
		public String typeId;
		public String name;
		public String size;

		public String getTypeId() {
			return typeId;
		}

		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}
	}
}
