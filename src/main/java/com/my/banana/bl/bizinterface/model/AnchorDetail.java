/*
 * Holds one voice and its emotion samples, and is both Serializable and Cloneable. Its clone is
 * only partly deep: the outer object and its AnchorBean are copied, and the sample list is new but
 * holds the same SampleBean objects. Editing a sample's fields through the copy therefore still
 * shows in the original.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One voice as the 1101 reply and the anchors cache give it: {anchor:{…}, sample:[…]}; the samples
 * are its emotions (style/degree) with a preview url.
 */
public class AnchorDetail implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public AnchorBean anchor;
	public List<SampleBean> sample;

	public AnchorBean getAnchor() {
		return anchor;
	}

	public void setAnchor(AnchorBean anchor) {
		this.anchor = anchor;
	}

	public List<SampleBean> getSample() {
		return sample;
	}

	public void setSample(List<SampleBean> sample) {
		this.sample = sample;
	}

	/** Copies the anchor too, so a change of the copy's anchor (its type) leaves this one as it is. */
	@Override
	public AnchorDetail clone() throws CloneNotSupportedException {
		// super.clone copies only references, so until the steps below replace them, both objects
		// share anchor and sample. A null anchor or sample stays null in the copy.
		AnchorDetail copy = (AnchorDetail) super.clone();
		if (anchor != null) {
			// AnchorBean's clone is a field-by-field copy. All its fields are Strings, which
			// cannot be changed in place, so the copy is independent of the original.
			copy.anchor = (AnchorBean) anchor.clone();
		}
		if (sample != null) {
			// The new list lets the copy add or remove samples without touching the original. Its
			// elements are still the same SampleBean objects, since SampleBean is not Cloneable.
			copy.sample = new ArrayList<>(sample);
		}
		return copy;
	}

	/**
	 * Keeps the voice's values as strings exactly as the server sends them, the price included.
	 */
	public static class AnchorBean implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public String icon;
		public String issvip;
		public String issrt;
		public String lg;
		public String type;
		public String price;
		public String desc;
		public String url;
		public String tag;
		public String character;
		public String introduce;
		public String vaild;
		/** "男" male, "女" female, "童" child voice. */
		public String gender;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getIssvip() {
			return issvip;
		}

		public void setIssvip(String issvip) {
			this.issvip = issvip;
		}

		public String getIssrt() {
			return issrt;
		}

		public void setIssrt(String issrt) {
			this.issrt = issrt;
		}

		public String getLg() {
			return lg;
		}

		public void setLg(String lg) {
			this.lg = lg;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getCharacter() {
			return character;
		}

		public void setCharacter(String character) {
			this.character = character;
		}

		public String getIntroduce() {
			return introduce;
		}

		public void setIntroduce(String introduce) {
			this.introduce = introduce;
		}

		public String getVaild() {
			return vaild;
		}

		public void setVaild(String vaild) {
			this.vaild = vaild;
		}


		/**
		 * It stays protected, which is enough because AnchorDetail.clone calls it from the
		 * enclosing class.
		 */
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * It must stay Serializable, since AnchorDetail holds a list of these and serializing it
	 * writes each sample.
	 */
	public static class SampleBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String desc;
		public String style;
		public String degree;
		public String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getStyle() {
			return style;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public String getDegree() {
			return degree;
		}

		public void setDegree(String degree) {
			this.degree = degree;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
